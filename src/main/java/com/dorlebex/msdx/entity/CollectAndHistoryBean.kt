/*
 * Wraps one paged list of MyCollection items in its myCollections field.
 */
package com.dorlebex.msdx.entity

data class CollectAndHistoryBean(
    val myCollections: PagerListBean<MyCollection>
)
