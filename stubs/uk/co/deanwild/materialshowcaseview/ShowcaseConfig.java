// Small working replacement for the MaterialShowcaseView library's config: the delay before each step.
package uk.co.deanwild.materialshowcaseview;

/**
 * Holds only the delay; the library's config also sets colours and shape.
 */
public class ShowcaseConfig {

    private long mDelay;

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public long getDelay() {
        return mDelay;
    }
}
