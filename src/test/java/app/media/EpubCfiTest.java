package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.drbd.epubreader2.opf.Cfi;

import org.junit.Test;

/**
 * The reader's CFI strings: building them from spine and local steps, reducing them back to a
 * page's spine step, the vertical offset read as progress, and their order.
 */
public class EpubCfiTest {
    @Test
    public void buildsNormalizesAndOrdersCfis() {
        assertEquals("epubcfi(/6/4)", EpubCfi.toCfi("/6/4"));
        String cfi = EpubCfi.toCfiWithStep("/6/4", "/4/2");
        assertEquals("epubcfi(/6/4!/4/2)", cfi);

        // Reduced to the spine step, id assertions dropped, so it matches a page's step.
        assertEquals("/6/4", EpubCfi.normalize("epubcfi(/6/4[chap2]!/4/2/1:10)"));
        assertEquals("/6/4", EpubCfi.normalize(cfi));

        // The webtoon reader appends "@x:y" in percent; progress is y as a fraction.
        assertEquals(0.25f, EpubCfi.getProgress("epubcfi(/6/4@0.00:25.00)"), 1e-6f);
        assertEquals(0f, EpubCfi.getProgress(cfi), 0f);

        // Positions compare step by step: a later element of the same page sorts after.
        assertTrue(Cfi.newInstance(cfi).compareTo(Cfi.newInstance("epubcfi(/6/4!/4/10)")) < 0);
        assertTrue(Cfi.newInstance("epubcfi(/6/6)").compareTo(Cfi.newInstance(cfi)) > 0);
    }
}
