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
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.Link
import compose.components.form.DescriptionEntry
import compose.components.form.Field
import compose.components.layout.Card
import jewel.Button
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.getJba

const val JBA_REGISTER_URL = ""

@Composable
fun AccountCard() {
    val accountManager = localAccountManager.current
    val jba = accountManager.getJba()
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    val accounts = jba.accounts.collectAsState()
    val account = jba.primaryAccount.collectAsState().value

    if (account !== null) {
        Card(
            icon = {
                Box(
                    Modifier.size(32.dp).background(Color(0x42000000), RoundShape)
                )
            },
            title = account
                .userInfo
                .fullName
                .ifEmpty { account.userInfo.email },
            description = account.userInfo.email,
            modifier = Modifier
                .padding(horizontal = APP_HORIZONTAL_PADDING),
            action = {
                Button(
                    text = i18n.tr(""),
                    onClick = {
                        statisticsManager.sendEvent(JBA_CATEGORY, "menu.accounts.logOut")
                        jba.removeJbaAccount(
                            account.userInfo.id,
                            account.userInfo.licenseId
                        )
                    },
                )
            },
            footer = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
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
                                onClick = {
                                    statisticsManager.sendEvent(
                                        JBA_CATEGORY,
                                        "menu.accounts.selectAccount"
                                    )
                                    jba.setPrimaryJbaAccount(
                                        it.userInfo.id,
                                        it.userInfo.licenseId
                                    )
                                }
                            )
                        }
                    Link(
                        text = i18n.tr(""),
                        style = MaterialTheme.typography.body2,
                        underline = true,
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
            control = {
                DescriptionEntry {
                    Link(
                        text = i18n.tr("button.sign.in"),
                        onClick = {
                            statisticsManager.sendEvent(
                                JBA_CATEGORY,
                                "menu.accounts.addJetBrainsAccount"
                            )
                            jba.showLoginPage()
                        },
                        modifier = Modifier
                            .padding(top = 1.unit, end = APP_HORIZONTAL_PADDING + 1.unit),
                        style = MaterialTheme.typography.body2,
                        underline = false
                    )
                }
            },
            note = {
                Text(i18n.tr(""))
            }
        )
    }
}

// Fully rounded shape: the corner radius is half of the width.
private val RoundShape = object : Shape {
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
