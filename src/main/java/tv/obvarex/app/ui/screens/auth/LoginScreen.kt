/*
 * Renders a two-pane TV sign-in screen and routes the chosen sign-in method to an AuthViewModel.
 * LoginScreen owns the selected tab and two focus requesters. The chips on the left change the tab
 * on both click and focus, and the right panel swaps between QrContent, CredentialsLogin and
 * TelegramLogin to match. The view model's ui, loggedIn and message flows are collected here and
 * QR state is passed down, while the forms hand entered text back through passwordLogin or
 * telegramLogin. D-pad movement between tabs and fields is wired through focusProperties on the
 * chips and a key handler in LoginField.
 */
package tv.obvarex.app.ui.screens.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import tv.obvarex.app.R
import tv.obvarex.app.ui.components.*
import tv.obvarex.app.ui.theme.*
import tv.obvarex.app.utils.*
import tv.obvarex.app.view.AuthViewModel
import tv.obvarex.app.view.LoginUiState

/**
 * Login screen: brand and login-method tabs on the left, the selected
 * method's content (QR, credentials or Telegram code) on the right.
 */
@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    onBack: () -> Unit,
    viewModel: AuthViewModel = koinViewModel(),
) {
    BackHandler(enabled = false, onBack = onBack)
    // Keyed on Unit, so QR login starts once when the screen enters composition, not on each
    // recomposition, and switching tabs does not restart it.
    LaunchedEffect(Unit) { viewModel.startQrLogin() }
    val ui by viewModel.ui.collectAsState()
    val loggedIn by viewModel.loggedIn.collectAsState()
    val message by viewModel.message.collectAsState()
    // Keyed on loggedIn, so this reruns on each change; a false value does nothing, and onLoggedIn
    // fires on each change to true.
    LaunchedEffect(loggedIn) { if (loggedIn) onLoggedIn() }
    // Keyed on message, so each new message cancels the pending wait and starts a fresh 5000 ms
    // timer before clearMessage. A message replaced after 3 s therefore still shows its
    // replacement for the full 5 s, and a null message starts no timer.
    LaunchedEffect(message) {
        if (message != null) {
            delay(5000)
            viewModel.clearMessage()
        }
    }

    // The selected tab starts on QR, matching the QR login started above; it is held by remember,
    // so it is not restored after the activity is recreated.
    var selectedTab by remember { mutableStateOf(LoginTab.QR) }
    // tabFocus is attached only to the first chip; fieldFocus is attached to the first field of
    // whichever form is shown, and nothing holds it while the QR tab is selected.
    val tabFocus = remember { FocusRequester() }
    val fieldFocus = remember { FocusRequester() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
    ) {
        // Subtle ambient glow.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(brandDeep.copy(alpha = 0.4f), backgroundColor.copy(alpha = 0f)),
                        radius = 1000f,
                    ),
                ),
        )

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = gutter, vertical = 40.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Left: brand + tabs
            Column(modifier = Modifier.width(300.dp).fillMaxHeight()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(R.drawable.main_icon),
                        contentDescription = null,
                        modifier = Modifier.size(width = 34.dp, height = 36.dp),
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        "فلیکس دراما",
                        color = white,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = customFont,
                    )
                }
                Spacer(Modifier.height(34.dp))
                Text(
                    "ورود به حساب",
                    color = white,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = customFont,
                    lineHeight = 42.sp,
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    "با ورود، اشتراک ویژه، ادامه\u0654 تماشا و فهرست\u200cهای شما روی تلویزیون هم در دسترس است.",
                    color = mediumTextColor,
                    fontSize = 15.sp,
                    fontFamily = customFont,
                    lineHeight = 26.sp,
                )
                Spacer(Modifier.height(26.dp))
                // focusGroup makes the chips one focus group for entering and leaving the column.
                Column(
                    modifier = Modifier.focusGroup(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Chips follow the enum's declaration order, and only index 0 gets tabFocus,
                    // so reordering LoginTab changes which chip takes initial focus.
                    LoginTab.entries.forEachIndexed { index, tab ->
                        val isSelected = tab == selectedTab
                        val baseModifier =
                            if (index == 0) Modifier.focusRequester(tabFocus) else Modifier
                        // For every chip except QR, pressing left jumps straight to the form's
                        // first field instead of using geometric search; the QR chip has no
                        // override because QrContent attaches nothing to fieldFocus.
                        val navModifier =
                            baseModifier.focusProperties {
                                if (tab != LoginTab.QR) left = fieldFocus
                            }
                        // Selection follows focus as well as clicks, so moving the D-pad over the
                        // chips swaps the right panel at once.
                        TvChip(
                            tab.label,
                            isSelected,
                            onClick = { selectedTab = tab },
                            modifier = navModifier.onFocusChanged { if (it.isFocused) selectedTab = tab },
                        )
                    }
                }
            }

            Spacer(Modifier.width(40.dp))

            // Right: content panel
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(surfaceLow, RoundedCornerShape(24.dp))
                    .border(1.dp, hairline, RoundedCornerShape(24.dp))
                    .padding(horizontal = 34.dp, vertical = 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Inline status
                Box(modifier = Modifier.height(40.dp), contentAlignment = Alignment.Center) {
                    // The 40 dp box is laid out even when message is null, so the form below does
                    // not shift when a message appears or is cleared.
                    message?.let { text ->
                        Text(
                            text,
                            modifier = Modifier
                                .background(dangerColor.copy(alpha = 0.14f), RoundedCornerShape(50))
                                .padding(horizontal = 18.dp, vertical = 7.dp),
                            color = dangerColor,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = customFont,
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                // Switching tabs removes the previous form from composition, which discards its
                // remembered text; typing a password, moving to Telegram and coming back shows
                // empty fields.
                when (selectedTab) {
                    LoginTab.QR -> QrContent(ui)
                    // The method references pass field values unchanged to the view model; neither
                    // form trims them or checks for empty input before calling.
                    LoginTab.CREDENTIALS -> CredentialsLogin(fieldFocus, onSubmit = viewModel::passwordLogin)
                    LoginTab.TELEGRAM -> TelegramLogin(fieldFocus, onSubmit = viewModel::telegramLogin)
                }
            }
        }
    }
    // This effect launches after the layout above is composed; runCatching swallows the exception
    // requestFocus throws if the requester is not yet attached, leaving focus where the system
    // puts it.
    LaunchedEffect(Unit) { runCatching { tabFocus.requestFocus() } }
}

/**
 * Shows three numbered steps beside a white 236 dp square whose content depends on the QR login
 * state.
 */
@Composable
private fun QrContent(state: LoginUiState) {
    Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            Step(1, "اپ فلیکس دراما را روی موبایل باز کنید")
            Step(2, "در تنظیمات اپ، «اسکن بارکد» را بزنید")
            Step(3, "این کد را اسکن کنید؛ همین صفحه خودش وارد می\u200cشود")
        }
        Spacer(Modifier.width(26.dp))
        Box(
            modifier = Modifier
                .size(236.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            // Any state that is neither QrReady nor Error shows a spinner inside the square.
            when (state) {
                is LoginUiState.QrReady -> {
                    // A null barcode becomes an empty string, which is still passed to the
                    // generator and used as the remember key.
                    val barcode = state.barcode.barcode.orEmpty()
                    // Keyed on the barcode string, so the bitmap is rebuilt only when the code
                    // changes, not on every recomposition.
                    val bitmap = remember(barcode) { QrGenerator.generate(barcode) }
                    if (bitmap != null) {
                        Image(
                            bitmap = bitmap,
                            contentDescription = "QR",
                            modifier = Modifier.size(210.dp),
                        )
                    } else {
                        // When generation returns null, the raw code is shown as black text on the
                        // white square instead of an image.
                        Text(barcode, color = Color.Black, fontSize = 16.sp)
                    }
                }
                is LoginUiState.Error ->
                    Text(
                        state.message,
                        modifier = Modifier.padding(16.dp),
                        color = Color.Black,
                        fontSize = 15.sp,
                        fontFamily = customFont,
                        textAlign = TextAlign.Center,
                    )
                else -> CircularProgressIndicator(color = buttonSelectedColor)
            }
        }
    }
}

/**
 * Draws one instruction row: the number, formatted through persianDigits, in a 30 dp circle,
 * followed by the text.
 */
@Composable
private fun Step(number: Int, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(30.dp).clip(CircleShape).background(surfaceMid),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                persianDigits(number),
                color = white,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = customFont,
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(text, color = mediumTextColor, fontSize = 16.sp, fontFamily = customFont, lineHeight = 26.sp)
    }
}

/**
 * Keeps login and password in local state and submits both through onSubmit, either from the
 * password field's Done action or from the button. The first field carries the shared requester,
 * so pressing left from the credentials chip lands on it.
 */
@Composable
private fun CredentialsLogin(requester: FocusRequester, onSubmit: (String, String) -> Unit) {
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .width(380.dp)
            .focusGroup(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("نام کاربری یا ایمیل و رمز عبور حسابتان", color = mutedTextColor, fontSize = 15.sp, fontFamily = customFont)
        Spacer(Modifier.height(14.dp))
        // Because no onDone is passed, this field gets ImeAction.Next, and the keyboard's Next
        // moves focus down to the password field.
        LoginField(login, { login = it }, "نام کاربری یا ایمیل", modifier = Modifier.focusRequester(requester))
        Spacer(Modifier.height(12.dp))
        // On Done, focus moves down first, and then both current values are submitted.
        LoginField(password, { password = it }, "رمز عبور", password = true, onDone = { onSubmit(login, password) })
        Spacer(Modifier.height(18.dp))
        TvButton("ورود", onClick = { onSubmit(login, password) }, style = TvButtonStyle.Primary, fullWidth = true)
    }
}

/**
 * Keeps one code in local state and submits it from the field's Done action or the button; the
 * field holds the shared requester, so it is the left-press target from the Telegram chip.
 */
@Composable
private fun TelegramLogin(requester: FocusRequester, onSubmit: (String) -> Unit) {
    var code by remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .width(380.dp)
            .focusGroup(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "کدی را که ربات تلگرام فلیکس دراما به شما داده وارد کنید",
            color = mutedTextColor,
            fontSize = 15.sp,
            fontFamily = customFont,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(14.dp))
        // numeric only selects the number keyboard; the value stays a String and reaches onSubmit
        // unchanged.
        LoginField(code, { code = it }, "کد تلگرام", numeric = true, modifier = Modifier.focusRequester(requester), onDone = { onSubmit(code) })
        Spacer(Modifier.height(18.dp))
        TvButton("ورود", onClick = { onSubmit(code) }, style = TvButtonStyle.Primary, fullWidth = true)
    }
}

/**
 * Shared outlined field for both forms. It keeps no state of its own, takes D-pad up and down away
 * from the text field so a remote can leave it, and picks keyboard type and IME action from its
 * flags.
 */
@Composable
private fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    password: Boolean = false,
    numeric: Boolean = false,
    modifier: Modifier = Modifier,
    onDone: (() -> Unit)? = null,
) {
    val focusManager = LocalFocusManager.current
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier =
            modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Only KeyDown reaches here. Returning true consumes the key before the text
                    // field sees it: Down moves focus down, for example from login to password to
                    // the button, while left, right and character keys return false, so cursor
                    // movement and typing still work.
                    when (keyEvent.key) {
                        Key.DirectionDown -> {
                            focusManager.moveFocus(FocusDirection.Down)
                            true
                        }
                        Key.DirectionUp -> {
                            // moveFocus returns false when nothing focusable lies above, as for
                            // the first field; focus then tries right instead, and the key is
                            // consumed either way.
                            if (!focusManager.moveFocus(FocusDirection.Up)) {
                                focusManager.moveFocus(FocusDirection.Right)
                            }
                            true
                        }
                        else -> false
                    }
                },
        textStyle = TextStyle(color = white, fontSize = 18.sp, fontFamily = customFont),
        placeholder = {
            Text(placeholder, color = mutedTextColor, fontSize = 15.sp, fontFamily = customFont)
        },
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions =
            KeyboardOptions(
                keyboardType =
                    when {
                        // password is checked first, so a field flagged both password and numeric
                        // gets the password keyboard; with neither flag it gets the email
                        // keyboard.
                        password -> KeyboardType.Password
                        numeric -> KeyboardType.Number
                        else -> KeyboardType.Email
                    },
                imeAction = if (onDone != null) ImeAction.Done else ImeAction.Next,
            ),
        keyboardActions = KeyboardActions(
            onNext = { focusManager.moveFocus(FocusDirection.Down) },
            onDone = {
                focusManager.moveFocus(FocusDirection.Down)
                onDone?.invoke()
            },
        ),
            singleLine = true,
            colors = tvFieldColors(),
            shape = RoundedCornerShape(14.dp),
    )
}
