package com.lanretix.android.lismobookstore.fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 絞り込み条件を選ぶハーフモーダルの基底。
 *
 * The search result screen looks among its child fragments for one of these: while a filter
 * sheet is still attached, a dismissed dialog does not reopen the filter setting.
 */
abstract class FilterDialogFragment : BottomSheetDialogFragment()
