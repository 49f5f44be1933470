package melvotra.scene3d.navtools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.stream.Stream;

/**
 * Ready-made tool functions.
 */
public class NavtoolUtil {
    /**
     * @return a function that pans the view while the middle button drags, and otherwise hands the events
     *      to the given function
     */
    public static <T extends CursorTool> CompositeFunc<T> newPannableDrawTool(IToolFunction<T> func) {
        DragFunc<T> pan = new DragFunc<>();
        CompositeFunc<T> composite = new CompositeFunc<>();
        composite.setFuncSupplier(new CompositeFunc.IFuncSupplier<T>() {
            @Override
            public IToolFunction<T> get(T tool, CompositeFunc.EventType etype, MouseEvent mevt, KeyEvent kevt) {
                boolean middle = mevt != null ? mevt.getButton() == MouseEvent.BUTTON2
                        : tool.getPressedButtons().contains(MouseEvent.BUTTON2);
                switch (etype) {
                    case MOUSE_PRESS:
                    case KEY_PRESS:
                    case KEY_RELEASE:
                        return middle ? pan : func;
                    case MOUSE_CLICK:
                        // the function already had the press and release of a click
                        return null;
                    default:
                        return func;
                }
            }

            @Override
            public Stream<? extends IToolFunction<T>> getAll() {
                return Stream.of(func, pan);
            }
        });
        return composite;
    }
}
