/*
 * Gives top-level names to nested HomeAdapter types; each alias is the very same type, so a row
 * built as TopicItem is HomeAdapter.TopicItem and matches its branch in getItemViewType.
 */
package app.home.common

// The item classes live in HomeAdapter; the list screens import them from the package.
typealias CellItem = HomeAdapter.CellItem
/**
 * ViewType here is the same enum, so its codes are the ones getItemViewType returns and
 * onCreateViewHolder matches.
 */
typealias ViewType = HomeAdapter.ViewType
typealias AdItem = HomeAdapter.AdItem
typealias BlankItem = HomeAdapter.BlankItem
typealias HeadlineItem = HomeAdapter.HeadlineItem
typealias TopicItem = HomeAdapter.TopicItem
typealias Topic2Item = HomeAdapter.Topic2Item
typealias TopicThemeData = HomeAdapter.TopicThemeData
typealias TopicThemeItem = HomeAdapter.TopicThemeItem
typealias KeywordCarouselItem = HomeAdapter.KeywordCarouselItem
typealias GoogleTopicAdItem = HomeAdapter.GoogleTopicAdItem
typealias GoogleTopicAd2Item = HomeAdapter.GoogleTopicAd2Item
typealias GoogleTopicThemeItem = HomeAdapter.GoogleTopicThemeItem
typealias GoogleAdOtherList1Item = HomeAdapter.GoogleAdOtherList1Item
typealias GoogleAdOtherList2Item = HomeAdapter.GoogleAdOtherList2Item
typealias GoogleAdOtherList3Item = HomeAdapter.GoogleAdOtherList3Item
