/*
 * Receives a group's lifecycle from EggRenderer: start on its first animation start, end when its
 * running animations reach zero, and cancel on stop.
 */
package unnamed;

public interface EffectGroupListener {
    public void onGroupStart(EffectGroup group);
    public void onGroupCancel(EffectGroup group);
    public void onGroupEnd(EffectGroup group);
}
