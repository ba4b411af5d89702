/*
 * Renders a product's detail panel as a Compose column. It shows a title row with the name, an
 * optional category and a rating badge. Items that are not collections also get price, sales and
 * stock figures and a points reward. An optional description and the action buttons follow. Every
 * value comes in through the constructor, and the only state written is the caller-owned
 * showPayment flag. Saving, sign-in and the payment view are left to callbacks and that flag,
 * while the demo and WhatsApp buttons launch outside apps through the supplied Context.
 */
package com.veldatix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All inputs are read-only vals read on each invoke. The user may be null, in which case the
 * points banner receives 0 as the current balance.
 */
internal class DetailScreenContent(
    private val product: Product,
    private val user: MujaUser?,
    private val context: Context,
    private val adminWa: String,
    private val onToggleSave: () -> Unit,
    private val customer: CustomerDraft,
    private val onLogin: () -> Unit,
    private val isSaved: Boolean,
    private val showPayment: MutableState<Boolean>,
) {
    /**
     * Declared as an operator so callers render it with call syntax; being composable, it can only
     * run inside composition.
     */
    @Composable operator fun invoke() {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.Top) {
                    // Weight 1f gives the text column all width left after the badge, so a long
                    // name wraps rather than squeezing the rating pill.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Text(product.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Black, fontSize = 22.sp, lineHeight = 26.sp)
                        if (product.category.isNotBlank()) Text(product.category, color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), fontSize = 12.sp)
                    }
                    // A 99dp corner radius exceeds half the padded badge's height, which rounds
                    // both ends fully into a pill.
                    Box(Modifier.clip(RoundedCornerShape(99.dp)).background(Brush.linearGradient(listOf(Ember, Gold))).padding(horizontal = 10.dp, vertical = 5.dp)) { Text("★ ${product.rating}", color = BrandDark, fontSize = 12.sp, fontWeight = FontWeight.Black) }
                }
                // Only a productType of exactly "collection" hides the price block; any other
                // value, including blank, shows it.
                if (product.productType != "collection") {
                    Text(rupiah(product.price), color = Gold, fontWeight = FontWeight.Black, fontSize = 26.sp)
                    // The struck-through old price appears whenever oldPrice is non-null; it is
                    // not compared against the current price.
                    product.oldPrice?.let { Text(rupiah(it), color = MaterialTheme.colorScheme.onSurface.copy(alpha = .52f), textDecoration = TextDecoration.LineThrough) }
                    // The discount pill needs a discount above 0. The banner needs poinReward
                    // above 0, so a reward of 50 with no signed-in user passes (0, 50).
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { SmallPill("Terjual ${shortNum(product.sold)}"); SmallPill("Stok ${product.stock}"); if (product.discount > 0) SmallPill("Diskon ${product.discount}%") }; if (product.poinReward > 0) PoinBanner(user?.poin ?: 0L, product.poinReward)
                }
                // The divider is drawn only together with the description, so a blank description
                // leaves no stray separator.
                if (product.description.isNotBlank()) { Divider(color = GlassStroke); Text(product.description, color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), fontSize = 13.sp, lineHeight = 19.sp) }

                // Weights 0.8 and 1.2 split the width left after the 10dp gap 40/60 between save
                // and pay.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The label only reflects the saved value passed in, so the caller must
                    // rebuild this content after onToggleSave for it to switch.
                    Button(onClick = onToggleSave, modifier = Modifier.weight(.8f), shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) { Text(if (isSaved) "Tersimpan" else "Simpan") }
                    // Payment opens only once the customer draft is complete; otherwise the
                    // sign-in dialog is shown so the details can be filled first. Setting the
                    // caller-owned showPayment state is what brings up the payment view.
                    Button(onClick = { if (customer.isComplete) showPayment.value = true else onLogin() }, modifier = Modifier.weight(1.2f), shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Ember)) { Icon(Icons.Default.ShoppingCart, null); Spacer(Modifier.width(6.dp)); Text("Bayar Sekarang") }
                }
                // The URL is parsed as given and sent as ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets
                // the start work when context is not an Activity.
                if (product.demoUrl.isNotBlank()) Button(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(product.demoUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Gold)) { Icon(Icons.Default.Link, null); Spacer(Modifier.width(6.dp)); Text("Link Demo") }
                // The greeting is prefilled with the product name and passed with adminWa to
                // openWhatsApp.
                TextButton(onClick = { openWhatsApp(context, adminWa, "Halo Admin Toko Contoh, saya ingin bertanya tentang ${product.name}") }, modifier = Modifier.fillMaxWidth()) { Text("Tanya di WhatsApp Admin") }
            }
    }
}
