/*
 * Filters a loaded title list in three passes and returns it wrapped in a Single. With a
 * FilterSetting, a title must match every keyword, one selected category and every additional
 * flag. Next, under LockStatus.Lock, titles with privateFlg 1 are dropped. Finally, a
 * reading-status or download filter narrows the list through the presenter's use case. A null
 * setting leaves only the lock pass.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf.DownloadFilter
import com.lanretix.android.lismobookstore.domain.entity.Shelf.ShelfKeyword
import app.model.LockStatus
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import app.util.KanaTextConverter
import app.model2.AdditionalFilter
import app.model2.AdditionalFilter.AdditionalFilterType

class TitleListFilter(
  private val filterSetting: FilterSetting?,
  private val presenter: TitleListPresenter,
  ) : (List<Entities.SimpleTitleEntity>) -> SingleSource<out List<Entities.SimpleTitleEntity>> {
    override fun invoke(
      items: List<Entities.SimpleTitleEntity>,
    ): SingleSource<out List<Entities.SimpleTitleEntity>> {
      var filtered = items
      // 1. キーワード・カテゴリ・フラグ系はStreamパターンで同期
      filterSetting?.let { filter ->
        filtered = filtered.filter { title ->
          (matchesKeywords(title, filter.shelfKeywordFilters)) &&
              (matchesCategories(title, filter.shelfCategoryFilters)) &&
              (matchesAdditionalFilters(title, filter.additionalFilter))
        }
      }

      // 2. ロック中は非公開設定のタイトルを除外
      val lockStatus = presenter.lockStatus
      filtered = filtered.filterNot { title ->
        lockStatus == LockStatus.Lock && title.privateFlg == 1
      }

      // 読了ステータス・ダウンロード状況で追加フィルタ（結果は同期で取得）
      if (
        filterSetting != null && (filterSetting.readingStatusFilter.isNotEmpty() ||
        filterSetting.downloadStatusFilter != DownloadFilter.NONE)
      ) {
        // blockingGet waits on the calling thread for the use case result, and an error from that
        // Single is thrown out of invoke.
        filtered = presenter.filterTitleByDownloadStatusUseCase.filterByDownloadStatus(
          filtered,
          filterSetting.readingStatusFilter,
          filterSetting.downloadStatusFilter
        ).blockingGet()
      }

      return Single.just(filtered)
    }

    private fun matchesKeywords(
      item: Entities.SimpleTitleEntity,
      keywords: List<ShelfKeyword>
    ): Boolean =
      keywords.all { it: ShelfKeyword ->
        // AND条件
        matchesKeyword(item, it.keyword)
      }

    /**
     * An empty keyword list passes every title. The match is case-insensitive against the
     * normalized keyword in normalized name, author or label, or in those fields with half- and
     * full-width spaces removed. Readings also match the katakana-converted keyword.
     */
    private fun matchesKeyword(item: Entities.SimpleTitleEntity, keyword: String): Boolean {
      val hiraganaToKatakanaKeyword = KanaTextConverter.toKatakana(keyword)
      val keywordRuby = normalize(keyword)

      val titleName = normalize(item.titleName ?: "")
      val author = normalize(item.author ?: "")
      val labelName = normalize(item.labelName ?: "")

      val titleRuby = item.titleNameRead
      val authorRuby = item.authorRead

      return titleName.contains(keywordRuby, true) ||
          (titleRuby != null && titleRuby.contains(keywordRuby, true)) ||
          (titleRuby != null && titleRuby.contains(hiraganaToKatakanaKeyword, true)
              || author.contains(keywordRuby, true)) ||
          (authorRuby != null && authorRuby.contains(keywordRuby, true)) ||
          (authorRuby != null && authorRuby.contains(hiraganaToKatakanaKeyword, true)
              || labelName.contains(keywordRuby, true)) ||
          // 空白除去版
          titleName.replace(" ", "").replace("　", "").contains(keywordRuby, true) ||
          author.replace(" ", "").replace("　", "").contains(keywordRuby, true) ||
          labelName.replace(" ", "").replace("　", "").contains(keywordRuby, true)
    }

    /**
     * Runs toHalfWidthAlphanumeric, then toFullWidthKatakana, then toFullWidthSymbols, so the
     * keyword and title fields pass through the same conversion.
     */
    private fun normalize(text: String): String =
      KanaTextConverter.toFullWidthSymbols(
        KanaTextConverter.toFullWidthKatakana(
          KanaTextConverter.toHalfWidthAlphanumeric(text)
        )
      )

    private fun matchesCategories(
      item: Entities.SimpleTitleEntity,
      categories: List<Category>
    ): Boolean {
      if (categories.isEmpty()) return true
      return categories.any { category: Category ->
        val itemCategoryId = item.categoryId // category_id, may be String?

        // Selected id 5 matches item categories 6 or 7; any other id must equal the item's, e.g. 3
        // matches 3. A null item category never matches.
        if (category.categoryId.value == 5) {
          itemCategoryId != null && (itemCategoryId.toInt() == 6 || itemCategoryId.toInt() == 7)
        } else {
          itemCategoryId != null && category.categoryId.value == itemCategoryId.toInt()
        }
      }
    }

    private fun matchesAdditionalFilters(
      item: Entities.SimpleTitleEntity,
      filter: AdditionalFilter
    ): Boolean =
      filter.filters.all { typ: AdditionalFilterType ->
        when (typ) {
          AdditionalFilterType.WITHOUT_EXPIRED -> item.hasExpiredItem != 1
          AdditionalFilterType.UNLIMITED -> item.isUnlimited == 1
          AdditionalFilterType.COMPLETED -> item.isCompleted == "1"
        }
      }
  }
