/*
 * Builds a three-page right-to-left EPUB 3 package in memory and checks what SpineList, MediaUtil2
 * and ParseUtils make of it. Each parse gets a dynamic-proxy IEpubPackage that serves files from a
 * map keyed by package path, and an IReaderApplication proxy that answers every call with null.
 * The parse therefore sees only the OPF text and, in two tests, one page file. The last two tests
 * check ParseUtils alone, on a CSS position string.
 */
package com.draratro.drbd.epubreader2.opf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.RectF;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IReaderApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reader's OPF parsing (SpineList) on a tiny right-to-left fixed-layout book that the test
 * builds: the spine order and CFI steps, the direction, the lookup of a spine by CFI and the pages
 * made with spreads on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpineListParseTest {

    /**
     * The three itemrefs come out in spine order as /6/2, /6/4 and /6/6. The nav item is in the
     * manifest but not in the spine, so it adds no spine entry. The three spread properties give
     * one centre page and one right-and-left pair.
     */
    private static final String OPF =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">\n"
            + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Tiny</dc:title></metadata>\n"
            + "  <manifest>\n"
            + "    <item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n"
            + "    <item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
            + "    <item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
            + "    <item id=\"p3\" href=\"p3.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
            + "  </manifest>\n"
            + "  <spine page-progression-direction=\"rtl\">\n"
            + "    <itemref idref=\"p1\" properties=\"page-spread-center\"/>\n"
            + "    <itemref idref=\"p2\" properties=\"page-spread-right\"/>\n"
            + "    <itemref idref=\"p3\" properties=\"page-spread-left\"/>\n"
            + "  </spine>\n"
            + "</package>\n";

    /** A package of in-memory files; only what SpineList asks for is answered. */
    private static IEpubPackage tinyPackage(final Map<String, byte[]> files) {
        // Any method not named in the switch returns null. For a method with a primitive return
        // type, a Java proxy throws NullPointerException on that null.
        return (IEpubPackage) Proxy.newProxyInstance(IEpubPackage.class.getClassLoader(),
                new Class<?>[]{IEpubPackage.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getStream": {
                            final byte[] data = files.get((String) args[0]);
                            // A path missing from the map fails as a missing file would. In the
                            // first test no page file exists at all, yet the OPF alone still
                            // yields three spines.
                            if (data == null) {
                                throw new FileNotFoundException((String) args[0]);
                            }
                            return new IEpubPackage.IStreamInfo() {
                                public String getMimeType() {
                                    // Every file reports the OPF media type, the page files
                                    // included.
                                    return "application/oebps-package+xml";
                                }

                                public long getContentLength() {
                                    return data.length;
                                }

                                public InputStream getStream() {
                                    return new ByteArrayInputStream(data);
                                }

                                public String getHashValue() {
                                    // All files share one constant hash value.
                                    return "0";
                                }
                            };
                        }
                        // Both paths are fixed strings and do not depend on the map.
                        case "getContentPath":
                            return "/books/tiny.epub";
                        case "getVirtualPath":
                            return "/epubContent/tiny";
                        case "toString":
                            return "tiny";
                        default:
                            return null;
                    }
                });
    }

    /**
     * Every method returns null, so the parse gets no settings or services from the application.
     */
    private static IReaderApplication noApplication() {
        return (IReaderApplication) Proxy.newProxyInstance(IReaderApplication.class.getClassLoader(),
                new Class<?>[]{IReaderApplication.class}, (proxy, method, args) -> null);
    }

    @Test
    public void parsesSpineOrderStepsAndDirectionAndPairsSpreads() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("OEBPS/content.opf", OPF.getBytes(StandardCharsets.UTF_8));

        // kSpreadOn makes the spines be grouped into pages by their spread properties.
        ISpineList spines = SpineList.newInstance(noApplication(), tinyPackage(files), "OEBPS/content.opf", ISpineList.kSpreadOn);

        assertEquals(3, spines.size());
        // metadata, manifest and spine are the package's children /2, /4 and /6.
        assertEquals("/6/2", spines.get(0).getCfiStep());
        assertEquals("/6/4", spines.get(1).getCfiStep());
        assertEquals("/6/6", spines.get(2).getCfiStep());
        // The spine's page-progression-direction="rtl" reads back as direction 1.
        assertEquals(1, spines.getPageDirection());
        // The base path is the folder of the OPF path: "OEBPS/content.opf" gives "OEBPS/".
        assertEquals("OEBPS/", spines.getBasePath());

        // A CFI into the second page finds its spine; one outside the book finds none.
        assertSame(spines.get(1), spines.getSpineByCFI("epubcfi(/6/4[p2]!/4/2/1:0)"));
        // Step /6/8 would be a fourth itemref, and the spine has only three.
        assertNull(spines.getSpineByCFI("epubcfi(/6/8)"));

        // Spreads on, right to left: the centre page alone, then p2 (right) and p3 (left) on one page.
        assertEquals(3, spines.getMaxPageNumber());
        // The page-spread-center item p1 fills page 0 on its own.
        ISvPage first = spines.getPage(0);
        assertSame(spines.get(0), first.getCenterSpine());
        ISvPage second = spines.getPage(1);
        assertNotNull(second);
        // With right-to-left reading, the page-spread-right p2 and the page-spread-left p3 share
        // page 1.
        assertSame(spines.get(1), second.getRightSpine());
        assertSame(spines.get(2), second.getLeftSpine());
    }

    @Test
    public void aViewportMetaEndingInACommaStillSizesItsPage() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        // Only the OPF and p1 are served. p2 and p3 stay missing, and the parse still returns all
        // three spines.
        files.put("OEBPS/content.opf", OPF.getBytes(StandardCharsets.UTF_8));
        // The page's package path is made canonical against the working directory, / on a phone.
        files.put(new File("OEBPS/p1.xhtml").getCanonicalPath().substring(1), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                + "<meta name=\"viewport\" content=\"width=1200, height=675, \"/>"
                + "</head><body><p>1</p></body></html>\n").getBytes(StandardCharsets.UTF_8));

        ISpineList spines = SpineList.newInstance(noApplication(), tinyPackage(files), "OEBPS/content.opf", ISpineList.kSpreadOn);

        assertEquals(3, spines.size());
        // The content "width=1200, height=675, " ends in an empty entry after the last comma.
        // Width and height still give a viewport from (0,0) to (1200,675).
        assertEquals(new RectF(0, 0, 1200, 675), spines.get(0).getViewport());
    }

    @Test
    public void mediaUtil2ParsesAPageWhoseViewportHasAnEntryWithoutAValue() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("OEBPS/content.opf", OPF.getBytes(StandardCharsets.UTF_8));
        files.put(new File("OEBPS/p1.xhtml").getCanonicalPath().substring(1), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                + "<meta name=\"viewport\" content=\"width=1200, height=675, minimal-ui\"/>"
                + "</head><body><p>1</p></body></html>\n").getBytes(StandardCharsets.UTF_8));
        IEpubPackage pkg = tinyPackage(files);
        // The same package object is passed on to MediaUtil2, so it reads p1 from the same map.
        ISpineList spines = SpineList.newInstance(noApplication(), pkg, "OEBPS/content.opf", ISpineList.kSpreadOn);

        // Returns normally; the entry without '=' is not cut at a missing index.
        MediaUtil2.newInstance(pkg, MediaTable.newInstance()).parse(spines.get(0));
    }

    @Test
    public void aPositionStyleGivesItsRectangle() {
        // Right is left plus width and bottom is top plus height: 10+300=310 and 20+200=220.
        assertEquals(new RectF(10, 20, 310, 220), ParseUtils.getRectFromStyle("left:10px; top:20px; width:300px; height:200px"));
    }

    @Test
    public void appliedWidthAndHeightAreMeasuredFromLeftAndTop() {
        // Applied to an empty RectF, the same style gives the same rectangle. width and height are
        // therefore added to left and top, not to the rectangle's earlier corner.
        assertEquals(new RectF(10, 20, 310, 220), ParseUtils.applyStyle(new RectF(), "left:10px; top:20px; width:300px; height:200px"));
    }
}
