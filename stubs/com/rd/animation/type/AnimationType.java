// Stands in for PageIndicatorView's AnimationType (com.rd.animation.type), which no registry
// serves: how the selected dot moves between pages. NONE jumps; WORM stretches from the old dot
// to the new one while the pager is dragged, then shrinks onto it.
package com.rd.animation.type;

/**
 * The library also has COLOR, SCALE, SLIDE, FILL and other types.
 */
public enum AnimationType {
    NONE, WORM
}
