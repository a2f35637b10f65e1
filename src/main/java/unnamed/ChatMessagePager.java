/*
 * Renders string-keyed effect groups with a random-fall animation. selectGroup asks EggManager for
 * the group and, when one is found, binds the reference views to the animation factory.
 * getAnimationFactory returns that same factory.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

public class ChatMessagePager extends EggRenderer<String> {

	private View topReferenceView;
	private View bottomReferenceView;
	private EffectAnimationFactory pageView = null;
	private SparseArray<EffectAnimationFactory> pageViewCache = new SparseArray<EffectAnimationFactory>();

	public ChatMessagePager(int screenWidth,int screenHeight) {
		super();

		setDecodeOptions(ImageLoaderManager.getImageOptions().decodeOptions);

		pageView = new RandomFallEffect(
				screenWidth,screenHeight,random);
	}

	/**
	 * These views are what selectGroup binds; until this is called, both fields are null.
	 */
	public void setReferenceViews(View topReferenceView, View bottomReferenceView) {
		this.topReferenceView = topReferenceView;
		this.bottomReferenceView = bottomReferenceView;
	}

	@Override
	protected EffectGroup selectGroup(String args) {
		EffectGroup rltGroup = null;

		// Any throwable during lookup or binding yields a null group.
		try{
			EffectGroup egg = EggManager.getInstance().findEgg(args);
			if(egg!=null){
				rltGroup = egg; 
				pageView.bindViews(topReferenceView, bottomReferenceView);
			} 
		}catch(Throwable tr){
			rltGroup = null;
		}
		return rltGroup;
	}

	@Override
	public EffectAnimationFactory getAnimationFactory() {
		return pageView;
	}

}
