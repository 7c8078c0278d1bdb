/*
 * Renders the account section of the settings screen from the account state provided through
 * composition locals. If a primary account exists, a card shows its name, its email, a logout
 * button, a link for switching to each other account and a link that opens the account management
 * page. If no primary account exists, a form field shows the sign-in content from
 * AccountCardContent. Both account flows are collected as state, so a login, a logout or a switch
 * recomposes the section.
 */
package compose.views.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.Link
import compose.components.form.DescriptionEntry
import compose.components.form.Field
import compose.components.layout.Card
import jewel.Button
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.jba

const val JBA_REGISTER_URL = ""
// The statistics category of the account events; hidden like the URL above
private const val JBA_CATEGORY = ""

/**
 * Reads every dependency from composition locals, so it only works inside a composition that
 * provides LocalAccountManager, LocalStatisticsManager and LocalI18n.
 */
@Composable
fun AccountCard() {
    val accountManager = LocalAccountManager.current
    val jba = accountManager.jba
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // The account list stays a State and is read inside the links lambda, while the primary
    // account is unwrapped at once because it decides which branch renders.
    val accounts = jba.accounts.collectAsState()
    val account = jba.primaryAccount.collectAsState().value

    // The card's name falls back to the email when fullName is empty, so the title is never blank
    // while an email exists.
    if (account !== null) {
        Card(
            icon = {
                Box(
                    Modifier.size(32.dp).background(Color(0x42000000), RoundShape)
                )
            },
            name = account
                .userInfo
                .fullName
                .ifEmpty { account.userInfo.email },
            description = account.userInfo.email,
            modifier = Modifier
                .padding(horizontal = APP_HORIZONTAL_PADDING),
            action = {
                Button(
                    i18n.tr(""),
                    onClick = LogoutAction(statisticsManager, jba, account),
                )
            },
            links = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only accounts whose id differs from the primary's get a switch link. For
                    // example, with accounts A, B and C and B as primary, links appear for A and
                    // C. With a single account, only the manage link remains.
                    accounts
                        .value
                        .filter { it.id != account.id }
                        .forEach {
                            Link(
                                text = i18n.tra("",
                                    "" to it.userInfo.email),
                                modifier = Modifier
                                    .padding(bottom = 1.unit),
                                style = MaterialTheme.typography.body2,
                                onClick = SwitchAccountAction(statisticsManager, jba, it)
                            )
                        }
                    // The statistics event is sent before the management page is shown, so the
                    // click is recorded even if showing the page fails.
                    Link(
                        text = i18n.tr(""),
                        style = MaterialTheme.typography.body2,
                        onClick = {
                            statisticsManager.sendEvent(
                                JBA_CATEGORY,
                                "menu.accounts.manageJetBrains"
                            )
                            jba.showManageAccountPage()
                        }
                    )
                }
            }
        )
    } else {
        Field(
            input = {
                DescriptionEntry {
                    // AccountCardContent returns a function that is applied to the
                    // DescriptionEntry receiver, and that function emits the sign-in content.
                    AccountCardContent(i18n, statisticsManager, jba)(this)
                }
            },
            description = {
                Text(i18n.tr(""))
            }
        )
    }
}

// Fully rounded shape: the corner radius is half of the width.
private val RoundShape = object : Shape {
    // The outline uses size.width for the corner radius. A 64 by 64 px box therefore gets a radius
    // of 32 and is drawn as a circle, like the 32.dp avatar placeholder.
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline.Rounded {

        return Outline.Rounded(
            RoundRect(
                rect = size.toRect(),
                cornerRadius = CornerRadius(size.width / 2)
            )
        )
    }

    override fun toString(): String = ""
}
