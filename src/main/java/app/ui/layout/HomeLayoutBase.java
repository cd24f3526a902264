package app.ui.layout;

import android.view.View;

import app.home.BaseHomeFragment;
import app.home2.HomeFragment;
import event.OpenWebEvent;
import event.OpenWebFromCoverEvent;
import event.PaCardWebShowEvent;
import event.RefreshManualEvent;

/**
 * Final subclass of BaseHomeFragment whose overrides all throw AbstractMethodError.
 */
public final class HomeLayoutBase extends BaseHomeFragment
{
    /**
     * Each override throws AbstractMethodError, so any call through this type fails at once. The
     * class is final, so no subclass can supply working bodies.
     */
    @Override
    protected View createContentView()
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void load(HomeFragment.LoadType type)
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void onRefreshManual(RefreshManualEvent refreshManualEvent)
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void onOpenWeb(OpenWebEvent openWebEvent)
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void onOpenWebFromCover(OpenWebFromCoverEvent openWebFromCoverEvent)
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void onPaCardWebShow(PaCardWebShowEvent paCardWebShowEvent)
    {
        throw new AbstractMethodError();
    }
}
