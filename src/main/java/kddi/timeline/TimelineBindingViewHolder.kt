/*
 * Holds the loading skeleton row; its five placeholder blocks start blinking once, when the holder
 * is constructed, and nothing here restarts them on later binds.
 */
package kddi.timeline

import app.ui.startBlinking
import app.binding.TimelineSkeletonBinding

class TimelineBindingViewHolder(binding: TimelineSkeletonBinding): TimelineBaseViewHolder(binding.root) {

    init {
        binding.layoutSkeletonSingle.root.startBlinking()
        binding.layoutSkeletonSingle2.root.startBlinking()
        binding.layoutSkeletonSingle3.root.startBlinking()
        binding.layoutSkeletonSingle4.root.startBlinking()
        binding.layoutSkeletonSingle5.root.startBlinking()
    }
}
