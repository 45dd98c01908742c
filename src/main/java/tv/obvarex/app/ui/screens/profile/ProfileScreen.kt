/*
 * Shows the account screen for a TV app and drives it from a view model's loading state.
 * ProfileScreen starts a load, collects the state and picks content on success, an error panel
 * with retry on failure, and a skeleton for any other state. ProfileContent draws identity and
 * subscription on the left and a focus group of setting rows on the right. Playback choices live
 * in local Compose state and are written to PlayerPrefs on each click. Server change and logout
 * each pass through a confirm dialog before calling the callbacks ProfileScreen was given.
 */
package tv.obvarex.app.ui.screens.profile

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import tv.obvarex.app.BuildConfig
import tv.obvarex.app.R
import tv.obvarex.app.data.local.PlayerPrefs
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.model.Region
import tv.obvarex.app.data.model.UserProfile
import tv.obvarex.app.ui.components.ErrorRetry
import tv.obvarex.app.ui.components.NetImage
import tv.obvarex.app.ui.components.SettingRow
import tv.obvarex.app.ui.components.TvDialog
import tv.obvarex.app.ui.components.gutter
import tv.obvarex.app.ui.components.persianDigits
import tv.obvarex.app.ui.components.shimmer
import tv.obvarex.app.ui.theme.backgroundColor
import tv.obvarex.app.ui.theme.brandDeep
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.dangerColor
import tv.obvarex.app.ui.theme.hairline
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.ui.theme.mutedTextColor
import tv.obvarex.app.ui.theme.panelColor
import tv.obvarex.app.ui.theme.surfaceLow
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.ui.theme.yellowColor
import tv.obvarex.app.utils.ErrorText
import tv.obvarex.app.utils.NetworkState
import tv.obvarex.app.utils.customFont
import tv.obvarex.app.view.ProfileViewModel

/**
 * Order here sets the cycle of the quality row, and 0 is the automatic choice. Each click moves
 * one slot and wraps, so 0 → 1080 → 720 → 480 → 360 → 0. Values are matched to prefs.qualityHeight
 * with indexOf, so a stored height outside this list is not found.
 */
private val QUALITY_CHOICES = listOf(0, 1080, 720, 480, 360)

/** Account screen: identity, subscription status, playback preferences, server choice and logout. */
@Composable
fun ProfileScreen(
    onBack: () -> Unit,
    onLoggedOut: () -> Unit,
    onChangeServer: () -> Unit,
    viewModel: ProfileViewModel = koinViewModel(),
) {
    // Back is handled here whenever this screen is composed, including while the error panel or
    // the skeleton is showing.
    BackHandler(onBack = onBack)
    // The Unit key runs load once each time the screen enters composition, not on recomposition,
    // so leaving and returning reloads the profile.
    LaunchedEffect(Unit) { viewModel.load() }
    val state by viewModel.state.collectAsState()
    val manager = koinInject<ServerManager>()
    // remember has no key, so the region is read once; a server change made while this screen
    // stays composed is not reflected until it is recomposed from scratch.
    val region = remember { manager.currentRegion() }

    Box(Modifier.fillMaxSize().background(backgroundColor)) {
        // Tint layer drawn over the solid background; with no center given the gradient starts at
        // the box center and fades to transparent over a 900 px radius.
        Box(
            Modifier.fillMaxSize().background(
                Brush.radialGradient(
                    colors = listOf(brandDeep.copy(alpha = 0.38f), backgroundColor.copy(alpha = 0f)),
                    radius = 900f,
                )
            ),
        )
        // Copying the delegated state into a local lets the is-checks smart cast, which a
        // by-delegated property does not allow.
        when (val current = state) {
            is NetworkState.Success ->
                ProfileContent(current.data, region, onLogout = { viewModel.logout(); onLoggedOut() }, onChangeServer = onChangeServer)
            // A failed load offers a retry and a way to log out.
            is NetworkState.Failure -> {
                val message = ErrorText.forThrowable(current.throwable)
                // Both logout paths call viewModel.logout() before onLoggedOut, so the sign-out is
                // requested before navigation leaves this screen.
                ErrorRetry("حساب کاربری بارگذاری نشد", message, onRetry = { viewModel.load() },
                    secondaryLabel = "خروج از حساب", onSecondary = { viewModel.logout(); onLoggedOut() })
            }
            else -> ProfileSkeleton()
        }
    }
}

/**
 * Takes only an already loaded profile; the screen state never reaches here, so nothing in this
 * function handles loading or failure.
 */
@Composable
private fun ProfileContent(
    profile: UserProfile,
    region: Region,
    onLogout: () -> Unit,
    onChangeServer: () -> Unit,
) {
    val prefs = koinInject<PlayerPrefs>()
    // is_premium is nullable, and null counts as not premium.
    val premium = profile.is_premium == true
    // Preferences are read once into state; each change is written back to PlayerPrefs.
    var quality by remember { mutableIntStateOf(prefs.qualityHeight) }
    var autoNext by remember { mutableStateOf(prefs.autoNext) }
    var subtitleOn by remember { mutableStateOf(prefs.subtitleOn) }
    // Dialog flags start closed; each dialog clears its own flag before running its action.
    var confirmLogout by remember { mutableStateOf(false) }
    var confirmServer by remember { mutableStateOf(false) }

    // Attached to the quality row and used by the effect at the end to place focus.
    val firstControl = remember { FocusRequester() }

    Row(
        Modifier.fillMaxSize().padding(horizontal = gutter, vertical = 44.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Identity and subscription.
        Column(Modifier.width(330.dp)) {
            Text("حساب من", color = white, fontSize = 26.sp, fontWeight = FontWeight.Black, fontFamily = customFont)
            Spacer(Modifier.height(22.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The circle colour marks premium status, and the 3 dp padding on the image lets
                // that colour show as a ring around the picture.
                Box(
                    Modifier.size(92.dp).clip(CircleShape).background(if (premium) yellowColor else buttonSelectedColor),
                    contentAlignment = Alignment.Center,
                ) {
                    // A null or blank URL falls back to the bundled user icon.
                    if (!profile.profile_picture_url.isNullOrBlank()) {
                        NetImage(model = profile.profile_picture_url, contentDescription = null, modifier = Modifier.padding(3.dp).fillMaxSize().clip(CircleShape))
                    } else {
                        Icon(painterResource(R.drawable.user), null, modifier = Modifier.size(40.dp), tint = white)
                    }
                }
                Spacer(Modifier.width(18.dp))
                Column {
                    // Name fallback: display_name when it has non-blank text, else global_username
                    // with no blank check, else a fixed label. Example: display_name "  " and
                    // global_username null give the fixed label.
                    Text(
                        profile.display_name?.takeIf { it.isNotBlank() } ?: profile.global_username ?: "کاربر",
                        color = white, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = customFont, maxLines = 1,
                    )
                    // Both the spacer and the handle are inside let, so no gap is left when the
                    // username is missing or blank.
                    profile.username?.takeIf { it.isNotBlank() }?.let {
                        Spacer(Modifier.height(2.dp))
                        Text("@$it", color = mutedTextColor, fontSize = 15.sp, fontFamily = customFont, maxLines = 1)
                    }
                }
            }

            Spacer(Modifier.height(24.dp))

            // Subscription status, with the days left when the account is premium.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(if (premium) yellowColor.copy(alpha = 0.10f) else surfaceLow, RoundedCornerShape(18.dp))
                    .border(1.dp, if (premium) yellowColor.copy(alpha = 0.35f) else hairline, RoundedCornerShape(18.dp))
                    .padding(20.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(painterResource(R.drawable.ic_crown), null, modifier = Modifier.size(22.dp), tint = if (premium) yellowColor else mutedTextColor)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        if (premium) "اشتراک ویژه" else "بدون اشتراک",
                        color = if (premium) yellowColor else white, fontSize = 19.sp, fontWeight = FontWeight.Bold, fontFamily = customFont,
                    )
                }
                Spacer(Modifier.height(10.dp))

                if (premium) {
                    val days = profile.days_till_premium_expire
                    if (days != null) {
                        Row(verticalAlignment = Alignment.Bottom) {
                            Text(days.persianDigits(), color = white, fontSize = 34.sp, fontWeight = FontWeight.Black, fontFamily = customFont)
                            Spacer(Modifier.width(8.dp))
                            Text("روز باقی\u200cمانده", color = mediumTextColor, fontSize = 15.sp, fontFamily = customFont, modifier = Modifier.padding(bottom = 7.dp))
                        }
                        // The warning shows for 7 days or fewer, including 0 and negative counts;
                        // 8 days shows no warning.
                        if (days <= 7) {
                            Spacer(Modifier.height(6.dp))
                            Text(
                                "اشتراک شما رو به پایان است؛ از اپ موبایل یا سایت تمدید کنید.",
                                color = dangerColor, fontSize = 13.sp, fontFamily = customFont, lineHeight = 21.sp,
                            )
                        }
                    } else {
                        // Premium without a known expiry date.
                        Text("فعال", color = mediumTextColor, fontSize = 16.sp, fontFamily = customFont)
                    }
                } else {
                    Text(
                        "برای تماشای فیلم و سریال به اشتراک ویژه نیاز دارید. خرید از اپ موبایل یا سایت فلیکس دراما انجام می\u200cشود و همین\u200cجا فعال خواهد شد.",
                        color = mediumTextColor, fontSize = 14.sp, fontFamily = customFont, lineHeight = 23.sp,
                    )
                }
            }

            // A weighted child makes the Column take the full height the Row allows, so this
            // spacer pushes the version and device lines to the bottom.
            Spacer(Modifier.weight(1f))
            // App version and device.
            Text(
                "فلیکس دراما برای تلویزیون  ·  نسخه\u0654 " + BuildConfig.VERSION_NAME.persianDigits(),
                color = mutedTextColor, fontSize = 13.sp, fontFamily = customFont,
            )
            // trim removes stray spaces when the manufacturer or model is empty; the Android
            // release is appended after trimming.
            Text(
                "${Build.MANUFACTURER} ${Build.MODEL}".trim() + "  ·  Android ${Build.VERSION.RELEASE}",
                color = mutedTextColor.copy(alpha = 0.75f), fontSize = 12.sp, fontFamily = customFont,
            )
        }

        // Controls: playback preferences, then server and logout.
        Column(
            Modifier
                .weight(1f)
                .background(panelColor.copy(alpha = 0.6f), RoundedCornerShape(22.dp))
                .padding(22.dp)
                .focusGroup(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Controls are in a focusGroup so D-pad focus moves through these rows as one unit;
            // the group labels are plain Text and are not focus targets.
            GroupLabel("پخش")
            SettingRow(
                title = "کیفیت پیش\u200cفرض",
                value = if (quality == 0) "خودکار (۷۲۰)" else quality.persianDigits() + "p",
                onClick = {
                    val i = QUALITY_CHOICES.indexOf(quality).coerceAtLeast(0)
                    quality = QUALITY_CHOICES[(i + 1) % QUALITY_CHOICES.size]
                    prefs.qualityHeight = quality
                },
                icon = R.drawable.ic_hd,
                modifier = Modifier.focusRequester(firstControl),
            )
            SettingRow(
                title = "پخش خودکار قسمت بعد",
                value = if (autoNext) "روشن" else "خاموش",
                onClick = { autoNext = !autoNext; prefs.autoNext = autoNext },
                icon = R.drawable.ic_skip_next,
            )
            SettingRow(
                title = "زیرنویس",
                value = if (subtitleOn) "روشن" else "خاموش",
                onClick = { subtitleOn = !subtitleOn; prefs.subtitleOn = subtitleOn },
                icon = R.drawable.ic_subtitles,
            )

            Spacer(Modifier.height(6.dp))
            GroupLabel("حساب و اتصال")
            SettingRow(
                title = "سرور",
                value = region.titleFa + "  ·  تغییر",
                onClick = { confirmServer = true },
                icon = R.drawable.ic_globe,
            )
            SettingRow(
                title = "خروج از حساب",
                value = null,
                onClick = { confirmLogout = true },
                icon = R.drawable.ic_logout,
                destructive = true,
            )
        }
    }

    if (confirmLogout) {
        // Confirming clears the flag before onLogout, so the focus effect below also sees both
        // dialogs closed.
        TvDialog(
            title = "از حساب خارج می\u200cشوید؟",
            body = "برای تماشا باید دوباره وارد شوید. فهرست\u200cها و ادامه\u0654 تماشای شما در حسابتان می\u200cماند.",
            confirmLabel = "خروج",
            onConfirm = { confirmLogout = false; onLogout() },
            onDismiss = { confirmLogout = false },
            destructive = true,
        )
    }
    if (confirmServer) {
        // Same pattern as logout: the flag is cleared first, then onChangeServer is called.
        TvDialog(
            title = "تغییر سرور",
            body = "اگر داخل ایران هستید سرور ایران و در غیر این صورت سرور بین\u200cالمللی را انتخاب کنید. ممکن است لازم شود دوباره وارد حساب شوید.",
            confirmLabel = "انتخاب سرور",
            onConfirm = { confirmServer = false; onChangeServer() },
            onDismiss = { confirmServer = false },
        )
    }

    // Give focus to the first control whenever no dialog is open.
    LaunchedEffect(confirmLogout, confirmServer) {
        // The effect is keyed on both flags, so it runs on first composition and after either
        // dialog closes; while a dialog is open it does nothing. runCatching absorbs the exception
        // requestFocus throws when the requester is not attached to a focusable node.
        if (!confirmLogout && !confirmServer) runCatching { firstControl.requestFocus() }
    }
}

@Composable
private fun GroupLabel(text: String) {
    // Section header with a small start inset to line up with the rows below it.
    Text(
        text,
        modifier = Modifier.padding(start = 6.dp, bottom = 2.dp),
        color = mutedTextColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = customFont,
    )
}

// Loading placeholder shaped like the real layout.
@Composable
private fun ProfileSkeleton() {
    // Uses the same padding, spacing and 330 dp left column as ProfileContent, so the layout does
    // not shift when the data arrives.
    Row(
        Modifier.fillMaxSize().padding(horizontal = gutter, vertical = 44.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp), verticalAlignment = Alignment.Top,
    ) {
        Column(Modifier.width(330.dp)) {
            Box(Modifier.width(140.dp).height(30.dp).shimmer(RoundedCornerShape(8.dp)))
            Spacer(Modifier.height(24.dp))
            Box(Modifier.size(92.dp).shimmer(CircleShape))
            Spacer(Modifier.height(24.dp))
            Box(Modifier.fillMaxWidth().height(130.dp).shimmer(RoundedCornerShape(18.dp)))
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Five bars, one for each setting row in the content: quality, auto-next, subtitles,
            // server and logout.
            repeat(5) { Box(Modifier.fillMaxWidth().height(48.dp).shimmer(RoundedCornerShape(14.dp))) }
        }
    }
}
