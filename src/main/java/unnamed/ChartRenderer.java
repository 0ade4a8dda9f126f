package unnamed;

public abstract class ChartRenderer {

    /**
     * The view port handler is kept in handler for subclasses to use.
     */
    public ChartRenderer(ViewPortHandler mViewPortHandler) {
        this.handler = mViewPortHandler;
    }

    public ViewPortHandler handler;

}
