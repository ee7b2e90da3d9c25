/*
 * Stand-in for com.draratro.jp.DrmManager.MetadataElement of the DRM library: one element of a
 * book's OPF metadata (e.g. dc:title) with its text and attributes, as MetadataParser gives them.
 */
package com.draratro.jp.DrmManager;

public class MetadataElement {
    /** Qualified name, e.g. "dc:title". */
    public String mName;
    public String mText;
    /** The element's attributes, each as a name and a text (e.g. "file-as"). */
    public MetadataElement[] mAttributes;
}
