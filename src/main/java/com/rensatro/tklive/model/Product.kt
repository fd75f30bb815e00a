/*
 * Holds one product's display text, status, links and images, plus whether it offers a join-spell
 * link.
 */
package com.rensatro.tklive.model

data class Product (
        var title: String?,
        var name: String?,
        var status: Int?,
        var status_txt: String?,
        var url: String?,
        var icon: String?,
        var logo: String?,
        var is_join_spell: Boolean = false,
        var join_spell_url: String?
)
