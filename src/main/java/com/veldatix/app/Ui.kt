package com.veldatix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.text.NumberFormat
import java.util.Locale

// Same values as res/values/colors.xml (brand_dark, ember, gold).
val BrandDark = Color(0xFF15110E)
val Ember = Color(0xFFE25822)
val EmberHot = Color(0xFFFF7A3D)
val Gold = Color(0xFFF2B441)
val GlassStroke = Color(0x33FFFFFF)

/**
 * Runs composable content on an explicit Composer: after the Compose compiler's lowering a
 * `@Composable () -> Unit` is a `(Composer, Int) -> Unit`.
 */
@Suppress("UNCHECKED_CAST")
internal fun emit(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(composer, changed)
}

@Composable
fun GlassCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = .55f))
            .border(1.dp, GlassStroke, RoundedCornerShape(20.dp)),
        content = content,
    )
}

@Composable
fun SectionTitle(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Black, fontSize = 18.sp)
}

@Composable
fun InputBox(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
}

@Composable
fun HeaderIcon(icon: ImageVector, onClick: () -> Unit, contentDescription: String) {
    IconButton(onClick = onClick) { Icon(icon, contentDescription, tint = MaterialTheme.colorScheme.onSurface) }
}

/** An http(s) source is loaded by coil; anything else is read as base64 image bytes. */
@Composable
fun MujaImage(source: String, contentDescription: String?, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    if (source.isBlank()) {
        Image(painterResource(R.drawable.muja_logo), contentDescription, modifier, contentScale = contentScale)
        return
    }
    val model: Any = if (source.startsWith("http://") || source.startsWith("https://")) source
    else runCatching { Base64.decode(source.substringAfter("base64,"), Base64.DEFAULT) }.getOrDefault(ByteArray(0))
    AsyncImage(model = model, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
}

@Composable
fun AccountStat(icon: ImageVector, label: String, value: String, modifier: Modifier = Modifier) {
    GlassCard(modifier) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Icon(icon, null, tint = Gold)
            Text(value, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Black, fontSize = 18.sp)
            Text(label, color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), fontSize = 12.sp)
        }
    }
}

@Composable
fun SmallPill(text: String) {
    Box(Modifier.clip(RoundedCornerShape(99.dp)).background(MaterialTheme.colorScheme.surfaceVariant).padding(horizontal = 10.dp, vertical = 5.dp)) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun PoinBanner(userPoin: Long, reward: Int) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Gold.copy(alpha = .18f)).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(32.dp).clip(CircleShape).background(Gold), contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Redeem, null, tint = BrandDark) }
        Column {
            Text("Dapat +$reward poin", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Black)
            Text("Poin kamu sekarang ${shortNum(userPoin)}", color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), fontSize = 12.sp)
        }
    }
}

fun rupiah(amount: Long): String = "Rp" + NumberFormat.getIntegerInstance(Locale("in", "ID")).format(amount)

fun shortNum(value: Long): String = when {
    value >= 1_000_000L -> String.format(Locale.US, "%.1fjt", value / 1_000_000.0).replace(".0jt", "jt")
    value >= 1_000L -> String.format(Locale.US, "%.1frb", value / 1_000.0).replace(".0rb", "rb")
    else -> value.toString()
}

fun shortNum(value: Int): String = shortNum(value.toLong())

fun initials(name: String): String =
    name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() }

/** Reads a picked image (the GetContent result) as base64, the form the backend stores. */
fun readBase64(context: Context, uri: Uri): String =
    context.contentResolver.openInputStream(uri)!!.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }

/** Opens a wa.me chat with the admin number, which listenAdminWhatsApp already normalizes. */
fun openWhatsApp(context: Context, number: String, message: String) {
    val uri = Uri.parse("https://wa.me/$number?text=" + Uri.encode(message))
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
