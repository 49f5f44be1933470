package melvotra.scene3d.transformpreview;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.vecmath.Matrix4d;

import melvotra.geometry.GeomConstants;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.nativebuffered.PrimTransformAnim;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * Transform preview for objects that have separate display objects.
 * Generic in the object type as well as the display type.
 * 
 * Control the preview using an {@link IAppHook} instance
 * compatible with the object type.
 *
 */
public class GeomDispTransformPreview<T, DispT> implements ITransformPreview {
    /**
     * Shared by all previews; end() hands it to the displays to replace the per-preview anim.
     */
    public static final PrimTransformAnim IDENTITY_ANIM = new PrimTransformAnim();
    private final IDisplayMgr<T> d_mgr;	
	private final IDisplayMgr<T> d_copyMgr;
	private final List<DispT> d_displays;
	private final Collection<? extends T> d_objs;
	private final PrimTransformAnim d_transformToolAnim;
	
	private final IAppHook<T, DispT> d_appHook;
	private boolean d_copyMode;
	private boolean d_copyAdded = false;
	private Matrix4d d_xform = null;
	
	public GeomDispTransformPreview(IDisplayMgr<T> dispMgr, IDisplayMgr<T> copyMgr,
									Collection<? extends T> objs, boolean copyMode,
									IAppHook<T, DispT> appHook) {
        d_mgr = dispMgr;
		d_copyMgr = copyMgr;
		d_appHook = appHook;
		// Objects without a display in dispMgr are left out, so d_displays may be shorter than
		// d_objs.
		d_displays = objs.stream()
						 .map(o -> appHook.getDisplay(dispMgr,o))
						 .filter(disp -> disp != null)
						 .collect(Collectors.toList());
		d_objs = objs;
        d_transformToolAnim = new PrimTransformAnim();
        // Starts false so that setCopyMode below takes the non-early path when copyMode is true
        // and adds the copies. With false, it returns early and no sync runs.
        d_copyMode = false;
        // Every display gets the same anim instance, so a single setTransform call moves all
        // originals together.
        d_appHook.setDispAnim(d_mgr, d_displays, d -> d_transformToolAnim);
        setCopyMode(copyMode);
	}
	
	@Override
	public void setTransform(Matrix4d xform) {
		d_xform = xform;        
		syncTransform();
	}
	
	private void syncTransform() {
        // d_xform stays null until setTransform has been called.
        if(!d_copyMode) {
        	// move the originals with the transform
            d_transformToolAnim.setTransform(d_xform);
        } else {
        	// originals stay in place in copy mode
        	d_transformToolAnim.setTransform(GeomConstants.IDENTITY4d);
        }
        d_appHook.transformUpdated(d_mgr);
	}
	
    @Override
    public void end() {    
    	d_appHook.setDispAnim(d_mgr, d_displays, d -> IDENTITY_ANIM);	
    }
    
    @Override
    public void setCopyMode(boolean copyMode) {
    	if(copyMode == d_copyMode)
    		return;
    	d_copyMode = copyMode;
    	
        if(d_copyMode) {
        	// Copies are added only the first time. After that they already exist and were hidden
        	// when copy mode was last turned off, so their visibility is copied back from the
        	// originals.
        	if(!d_copyAdded) {
        		d_copyMgr.addDisplays(d_objs);
        		d_copyAdded = true;
        	} else {
        		d_appHook.copyVis(d_mgr, d_copyMgr, theUtil.filter(
        				theUtil.map(d_objs,
        							src -> {
        								DispT srcDisp = d_appHook.getDisplay(d_mgr, src);
        								// Originals are expected to have displays; with assertions
        								// off, such objects are skipped.
        								assert(srcDisp != null);
        								if(srcDisp == null)
        									return null;
										DispT destDisp = d_appHook.getDisplay(d_copyMgr, src);
										// Objects without a copy display are dropped from the
										// visibility copy.
										if(destDisp == null)
											return null;
        								return new Pair<>(srcDisp, destDisp);
        							}),
        				entry -> entry != null));
        	}
        } else {
        	// hide the copies
        	d_appHook.hide(d_copyMgr,
        			theUtil.filter(
        				theUtil.map(d_objs, 
        							obj -> d_appHook.getDisplay(d_copyMgr, obj)),
               		disp -> disp != null));
        }
        
        // Re-applies the transform so the originals jump to identity or to the current transform.
        syncTransform();
    }
    
    public interface IAppHook<T, DispT> {
    	/** Look up the display of an object in a display manager; null if there is none. */
		public DispT getDisplay(IDisplayMgr<T> mgr, T obj);
    	
		/** Tell the app layer to set up some animation. */
		public void setDispAnim(IDisplayMgr<T> mgr, Collection<? extends DispT> displays,
								Function<DispT, PrimTransformAnim> animFunc);

		/** Tell app layer to hide some stuff. */
		public void hide(IDisplayMgr<T> mgr, Collection<? extends DispT> displays);
		
		/** Tell app layer to copy visibility from source to destination displays. */
		public void copyVis(IDisplayMgr<T> mgr1, IDisplayMgr<T> mgr2, Collection<Pair<DispT, DispT>> objs);
		
		/** Tell app layer to force update after this event. */
		public void transformUpdated(IDisplayMgr<T> mgr);
    }
}
