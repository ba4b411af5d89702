/*
 * Renders the account screen from state that the caller owns and passes in, re-reading each
 * MutableState on recomposition so edits made elsewhere appear here at once. The avatar and the
 * "Ganti foto" button both launch the caller's picker with an image MIME filter. The settings icon
 * and settings button both only set showSettings to true. Guest or member wording comes from
 * whether email is blank, while the points figure comes from the nullable user. Which screen opens
 * for points is decided by the caller's onPoints callback.
 */
package com.veldatix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.ShoppingBag
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The picker launcher is registered by the caller, so what happens with the chosen Uri is decided
 * where that launcher was created, not here.
 */
@Composable
internal fun AccountScreenContent(
    photoPicker: ManagedActivityResultLauncher<String, Uri?>,
    showSettings: MutableState<Boolean>,
    photo: MutableState<String>,
    name: MutableState<String>,
    email: MutableState<String>,
    user: MujaUser?,
    onPoints: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted Spacer takes all free width, pushing the settings icon to the right
            // edge of the row.
            Spacer(modifier = Modifier.weight(1f))
            HeaderIcon(
                Icons.Rounded.Settings,
                { showSettings.value = true },
                "Pengaturan",
            )
        }
        // Tapping the avatar opens the image picker
        val profilePhotoModifier = Modifier
            .size(92.dp)
            .clip(CircleShape)
            .background(Brush.linearGradient(listOf(EmberHot, Gold)))
            .border(2.dp, Color.White.copy(alpha = 0.18f), CircleShape)
            .clickable(onClick = { photoPicker.launch("image/*") })
        Box(modifier = profilePhotoModifier, contentAlignment = Alignment.Center) {
            // A blank photo string, including whitespace only, counts as no photo and falls
            // through to the text fallback.
            if (photo.value.isNotBlank()) {
                MujaImage(photo.value, "Foto profil", Modifier.fillMaxSize(), ContentScale.Crop)
            } else {
                // A name that is empty or only whitespace shows the fixed fallback letters instead
                // of calling initials, so initials never sees a blank name.
                Text(text = if (name.value.isNotBlank()) initials(name.value) else "MP", color = BrandDark, fontSize = 24.sp, fontWeight = FontWeight.Black)
            }
            val cameraBadgeModifier = Modifier
                .align(Alignment.BottomEnd)
                .size(30.dp)
                .clip(CircleShape)
                .background(Ember)
                .border(1.dp, Color.White.copy(alpha = 0.5f), CircleShape)
            // The badge is a child of the clipped avatar box, so it draws inside that box's
            // circular clip. It has no click handler of its own, so a tap on it reaches the
            // avatar's picker.
            Box(modifier = cameraBadgeModifier, contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Rounded.CameraAlt, contentDescription = "Ganti foto", modifier = Modifier
                    .size(16.dp), tint = Color.White)
            }
        }
        // This second entry point opens the same picker as tapping the avatar.
        TextButton(
            onClick = { photoPicker.launch("image/*") },
        ) {
            Text("Ganti foto")
        }
        Text(text = if (name.value.isNotBlank()) name.value else "Selamat Datang", color = MaterialTheme.colorScheme.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        // Membership wording keys off email alone, so a non-null user with a blank email still
        // reads as a guest.
        Text(text = if (email.value.isBlank()) "Daftar atau login untuk pengalaman belanja lebih baik" else "Member aktif Muja Prime", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f), fontSize = 13.sp, textAlign = TextAlign.Center)
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A null user shows zero points. The raw count goes through shortNum before display.
            AccountStat(
                Icons.Rounded.Redeem,
                "Poin Loyalitas",
                shortNum(user?.poin ?: 0L),
                Modifier
                    .weight(1f),
            )
            // Status uses the same blank-email test as the subtitle, so the two always agree.
            AccountStat(
                Icons.Rounded.ShoppingBag,
                "Status",
                if (email.value.isBlank()) "Guest" else "Aktif",
                Modifier
                    .weight(1f),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Both weight(1f) buttons split the width left after the 10dp gap evenly; a 300dp row
            // gives each (300 - 10) / 2 = 145dp.
            Button(
                onClick = onPoints,
                modifier = Modifier
                    .weight(1f),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Ember),
            ) {
                Text("Poin")
            }
            // This duplicates the header settings icon. Like that icon, it only ever sets the flag
            // to true and never clears it.
            Button(
                onClick = { showSettings.value = true },
                modifier = Modifier
                    .weight(1f),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
            ) {
                Text("Pengaturan")
            }
        }
    }
}
