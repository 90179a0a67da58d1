// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator): a view the navigator moves under the titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    /** Places the indicator under [left, right] (pixels in the navigator) for the page at position. */
    void onTargetChanged(int position, float left, float right);
}
