/*
 * Holds one in-DOM search hit: start and end CFI with node index and offset, the spine index, the
 * keyword and the text on either side.
 */
package com.draratro.drbd.epubreader2;

/**
 * DOM内検索結果を保持する
 */
public interface IEpubSearchResult {
	public String getStartCfiString();
	public int getStartNodeIndex();
	public int getStartOffset();
	public String getEndCfiString();
	public int getEndNodeIndex();
	public int getEndOffset();
	public int getNodeIndex();
	public int getSpineIndex();
	public String getTextBefore();
	public String getTextAfter();
	public String getSearchKeyword();
}
