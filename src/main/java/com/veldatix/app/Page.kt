/*
 * Closed set of navigation destinations: singletons for fixed screens, and data classes that carry
 * a product, group, kind, customer draft or access token. Because the interface is sealed, a when
 * over Page can be exhaustive.
 */
package com.veldatix.app

sealed interface Page {
    data object Home : Page
    data object AllProducts : Page
    data object Saved : Page
    data object Account : Page
    data object Points : Page
    data object Ai : Page
    data object TopBuyer : Page
    data class Detail(val product: Product) : Page
    data class Collection(val group: Product) : Page
    data class Info(val kind: String) : Page
    data class StatusAktif(val product: Product, val customer: CustomerDraft, val accessToken: String) : Page
    data class StatusWhatsApp(val product: Product, val customer: CustomerDraft, val accessToken: String) : Page
}
