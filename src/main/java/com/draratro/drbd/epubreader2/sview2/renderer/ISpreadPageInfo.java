package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.Nullable;

/**
 * What a spread shows, for the page info given to the host: its pages (lower and higher page
 * number), where the bookmark is and how the pages are laid out.
 */
public interface ISpreadPageInfo {
    /** 0 none, 1 left, 2 right, 3 both. */
    int getBookmarkPosition();

    /** 0 one page across the middle; 1 left only, 2 right only, 3 both. */
    int getPageLocation();

    /** 0 centre spread, 1 left/right spread. */
    int getViewType();

    /** Direction of the pages: 0 left to right, 1 right to left. */
    int getContentDirection();

    boolean isFirstPage();

    boolean isLastPage();

    /** -1 when there is no such page. */
    int getLowerPageNumber();

    @Nullable
    String getLowerCfiStep();

    int getHigherPageNumber();

    @Nullable
    String getHigherCfiStep();

    boolean hasAudioControl();
}
