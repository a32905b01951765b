// Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview): the settings a
// MaterialShowcaseSequence applies to its items; only the delay before each item is kept.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
