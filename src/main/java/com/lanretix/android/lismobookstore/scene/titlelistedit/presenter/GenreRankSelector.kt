/*
 * Sort key for a title: the number of ranks minus the rank paired with the title's genre, or minus
 * 0 when no pair matches.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

class GenreRankSelector(private val genreRanks: List<Pair<String, Int>>) : (SimpleTitleEntity) -> Comparable<*> {
    override fun invoke(title: SimpleTitleEntity): Comparable<*> {
        val maxRank = genreRanks.size
        // With 5 ranks, a genre ranked 2 gives 3, and an unlisted genre gives 5.
        return maxRank - (genreRanks.firstOrNull{ it.first == title.genre }?.second ?: 0)
    }
}
