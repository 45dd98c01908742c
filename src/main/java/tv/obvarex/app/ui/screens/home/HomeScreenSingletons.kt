/*
 * Holds composable lambdas for the home screen. Because they are fields of an object, each lambda
 * is created once and the same instance is reused across recompositions. The lambdas draw a
 * network image that fills its slot, the hero details for a slider entry, and an optional play
 * badge.
 */
package tv.obvarex.app.ui.screens.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon

import tv.obvarex.app.R
import tv.obvarex.app.data.model.Slider
import tv.obvarex.app.ui.components.NetImage
import tv.obvarex.app.ui.theme.white

internal object HomeScreenSingletons {
    /**
     * Loads the image at url with no content description and fills the available size.
     */
    val imageLambda = @Composable { url: String ->
        NetImage(url, null, Modifier.fillMaxSize())
    }
    val heroLambda: @Composable AnimatedContentScope.(Slider) -> Unit = { slide ->
        HeroInfo(slide)
    }
    /**
     * Draws the badge only when the flag is true; otherwise nothing is drawn.
     */
    val playIconLambda: @Composable BoxScope.(Boolean) -> Unit = {
        if (it) {
            // A 42 dp circle, 55 percent black, centered in the parent box, holding a 22 dp white
            // play icon.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(0.55f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_play),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = white,
                )
            }
        }
    }
}
