/*
 * Builds the ordered list of display pages from spine items. Each page holds either one centre
 * spine item, tagged as a plain page, a spread-centre page or one of two OMF layouts, or a
 * left/right pair. The add methods append pages with consecutive ids starting at 0. Each add
 * overwrites mMaxPageNumber with the newest page's number, so getMaxPageNumber is the largest
 * number only when pages are added in ascending order. Lookups by spine index scan the list from
 * the start and return the first match.
 */
package com.draratro.drbd.epubreader2.opf;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

import logging.Logger;

class SvPageList extends ArrayList<ISvPage> implements ISvPageList {

    /**
     * An inner, non-static class, so isLastPage can read the enclosing list's size. The
     * centre-form constructors set both sides to null, and the pair form sets mCenterSpine to
     * null.
     */
    public class SvPage implements ISvPage {

        private int mPageId;

        @Nullable
        private ISpine mCenterSpine;
        @Nullable
        private ISpine mLeftSpine;
        @Nullable
        private ISpine mRightSpine;

        // 0: none, 1: center page, 2: OMF vertical, 3: OMF horizontal
        private int mPageOption;

        /**
         * bIsCenterPage selects kSpreadCenter; otherwise the option is kNone.
         */
        public SvPage(int pageId, @Nullable ISpine centerSpine, boolean bIsCenterPage) {
            mPageId = pageId;
            mCenterSpine = centerSpine;
            mLeftSpine = null;
            mRightSpine = null;
            if (bIsCenterPage) {
                mPageOption = kSpreadCenter;
            }
            else {
                mPageOption = kNone;
            }
        }

        public SvPage(int pageId, @Nullable ISpine centerSpine, int spreadType)
        {
            mPageId = pageId;
            mCenterSpine = centerSpine;
            mLeftSpine = null;
            mRightSpine = null;

            // Only 3 selects kOmfHorizontal; any other value, not just 2, gives kOmfVertical.
            if (spreadType == 3) {
                mPageOption = kOmfHorizontal;
            }
            else {
                mPageOption = kOmfVertical;
            }
        }

        public SvPage(int pageId, @Nullable ISpine leftSpine, @Nullable ISpine rightSpine) {
            mPageId = pageId;
            mCenterSpine = null;
            mLeftSpine = leftSpine;
            mRightSpine = rightSpine;
            mPageOption = kNone;
        }

        @Override
        public void cleanup() {
            if (mCenterSpine != null) {
                mCenterSpine.cleanup();
            }
            if (mLeftSpine != null) {
                mLeftSpine.cleanup();
            }
            if (mRightSpine != null) {
                mRightSpine.cleanup();
            }
        }

        @Nullable
        public ISpine getCenterSpine() {
            return mCenterSpine;
        }

        @Nullable
        public ISpine getLeftSpine() {
            return mLeftSpine;
        }

        @Nullable
        public ISpine getRightSpine() {
            return mRightSpine;
        }

        /**
         * Computed only for paired pages: a centre page returns -1, and a missing side counts as
         * -1. For example, left 5 and right 6 gives 6; left null and right 6 gives 6.
         */
        @Override
        public int getHighPageNumber() {
            int nHighPageNumber = -1;

            if (mCenterSpine == null) {
                if (mLeftSpine != null) {
                    nHighPageNumber = mLeftSpine.getPageNumber();
                }
                if (mRightSpine != null) {
                    int nPageNumber = mRightSpine.getPageNumber();
                    if (nPageNumber > nHighPageNumber) {
                        nHighPageNumber = nPageNumber;
                    }
                }
            }
            return nHighPageNumber;
        }

        @Override
        public int getLowPageNumber() {
            // A centre page returns its own number. For a pair, the -1 test skips a missing left
            // side; for example, left 7 and right 6 gives 6, and both null gives -1.
            int nLowPageNumber = -1;

            if (mCenterSpine != null) {
                nLowPageNumber = mCenterSpine.getPageNumber();
            }
            else {
                if (mLeftSpine != null) {
                    nLowPageNumber = mLeftSpine.getPageNumber();
                }
                if (mRightSpine != null) {
                    int nPageNumber = mRightSpine.getPageNumber();
                    if ((nLowPageNumber == -1) || (nPageNumber < nLowPageNumber)) {
                        nLowPageNumber = nPageNumber;
                    }
                }
            }
            return nLowPageNumber;
        }

        @Override
        public int getPageId() {
            return mPageId;
        }

        @Override
        public int getPageOption() {
            return mPageOption;
        }

        /**
         * For a pair, takes the CFI of the side with the smaller non-negative page number; a
         * missing side has -1 and loses. For example, left 4 and right 5 takes left. With left
         * absent and right 5, -1 < 5 but -1 fails the >= 0 test, so right is taken. Equal numbers
         * take right, and with both sides absent the result is null.
         */
        @Nullable
        public String getLowerCfi() {
            String cfiStep = null;

            if (mCenterSpine != null) {
                cfiStep = mCenterSpine.getCfiStep();
            } else {
                int pageNoLeft = -1;
                int pageNoRight = -1;
                String cfiLeft = null;
                String cfiRight = null;
                if (mLeftSpine != null) {
                    pageNoLeft = mLeftSpine.getPageNumber();
                    cfiLeft = mLeftSpine.getCfiStep();
                }
                if (mRightSpine != null) {
                    pageNoRight = mRightSpine.getPageNumber();
                    cfiRight = mRightSpine.getCfiStep();
                }
                if (pageNoLeft < pageNoRight) {
                    if (pageNoLeft >= 0) {
                        cfiStep = cfiLeft;
                    } else {
                        cfiStep = cfiRight;
                    }
                } else {
                    if (pageNoRight >= 0) {
                        cfiStep = cfiRight;
                    } else {
                        cfiStep = cfiLeft;
                    }
                }
            }
            if (cfiStep != null) {
                // For example, "/6/4" becomes "epubcfi(/6/4)".
                cfiStep = String.format(Locale.US, "epubcfi(%s)", cfiStep);
            }
            return cfiStep;
        }

        @Override
        public boolean isFirstPage() {
            return (mPageId == 0);
        }

        @Override
        public boolean isLastPage() {
            // Compares against the list's current size, so a page stops being last once another
            // page is appended.
            return (mPageId == SvPageList.this.size() - 1);
        }

        public String toString() {
            return String.format(Locale.US, "pageId:%d, center:%d, left:%d, right:%d", mPageId,
                    (mCenterSpine != null) ? mCenterSpine.getSpineIndex() : -1,
                    (mLeftSpine != null) ? mLeftSpine.getSpineIndex() : -1,
                    (mRightSpine != null) ? mRightSpine.getSpineIndex() : -1);
        }
    }

    /**
     * ctor
     */
    private SvPageList() {
        mLastPageId = 0;
        mMaxPageNumber = 0;
    }

    /**
     * factory
     */
    static public ISvPageList newInstance() {
        return new SvPageList();
    }

    /**
     * The id for the next page. It equals size() as long as pages are added only through these add
     * methods.
     */
    private int mLastPageId;

    private int mMaxPageNumber;

    public void add(ISpine centerSpine) {
        Logger.log("add %d spineId:%d %s", mLastPageId, centerSpine.getSpineIndex(),
                (centerSpine.getSpread() == ISpine.kSpreadCenter) ? "center" : "none");

        // A spine item whose spread is kSpreadCenter becomes a spread-centre page; any other
        // spread gives a plain page.
        SvPage svPage = new SvPage(mLastPageId, centerSpine, (centerSpine.getSpread() == ISpine.kSpreadCenter));
        super.add(svPage);
        mLastPageId++;
        // Overwritten rather than compared, so the newest page's number wins.
        mMaxPageNumber = centerSpine.getPageNumber();
    }

    public void addAsOmfHorizontal(ISpine centerSpine) {
        Logger.log("add %d spineId:%d as OMF Horizontal", mLastPageId, centerSpine.getSpineIndex());

        // The value 3 selects kOmfHorizontal in the SvPage constructor.
        SvPage svPage = new SvPage(mLastPageId, centerSpine, 3);
        super.add(svPage);
        mLastPageId++;
        mMaxPageNumber = centerSpine.getPageNumber();
    }

    public void addAsOmfVertical(ISpine centerSpine) {
        Logger.log("add %d spineId:%d as OMF Vertical", mLastPageId, centerSpine.getSpineIndex());

        // The value 2 falls to the kOmfVertical branch of the SvPage constructor.
        SvPage svPage = new SvPage(mLastPageId, centerSpine, 2);
        super.add(svPage);
        mLastPageId++;
        mMaxPageNumber = centerSpine.getPageNumber();
    }

    @Override
    public void add(ISpine leftSpine, ISpine rightSpine) {

        Logger.log("add %d spineId:%d, %d", mLastPageId,
                (leftSpine != null) ? leftSpine.getSpineIndex() : -1,
                (rightSpine != null) ? rightSpine.getSpineIndex() : -1);

        SvPage svPage = new SvPage(mLastPageId, leftSpine, rightSpine);
        super.add(svPage);
        mLastPageId++;
        // With a null left side, the previous value is kept and compared with the right side's
        // number.
        if (leftSpine != null) {
            mMaxPageNumber = leftSpine.getPageNumber();
        }
        if (rightSpine != null) {
            int nPageNumberRight = rightSpine.getPageNumber();
            if (nPageNumberRight > mMaxPageNumber) {
                mMaxPageNumber = nPageNumberRight;
            }
        }
    }

    @Nullable
    public ISvPage getPageBySpineId(int nSpineId) {
        ISvPage svPage = null;
        for (ISvPage page : this) {

            if (page.getCenterSpine() != null) {
                if (page.getCenterSpine().getSpineIndex() == nSpineId) {
                    svPage = page;
                    break;
                }
            }
            else {
                if ((page.getLeftSpine() != null) && (page.getLeftSpine().getSpineIndex() == nSpineId)) {
                    svPage = page;
                    break;
                }
                if ((page.getRightSpine() != null) && (page.getRightSpine().getSpineIndex() == nSpineId)) {
                    svPage = page;
                    break;
                }
            }
        }
        return svPage;
    }

    public int getMaxPageNumber() {
        return mMaxPageNumber;
    }

}
