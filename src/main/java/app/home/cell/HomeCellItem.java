package app.home.cell;

/**
 * Homeフィードの各種セルを表す
 */
public interface HomeCellItem {
    /* 各セルはこのオブジェクトを実装すること。*/
}
