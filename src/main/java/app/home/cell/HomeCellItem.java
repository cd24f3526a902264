package app.home.cell;

import app.home.common.item.HomeItem;

/**
 * Homeフィードの各種セルを表す
 */
public interface HomeCellItem extends HomeItem {
    /* 各セルはこのオブジェクトを実装すること。*/
}
