/*
 * Gathers all 31 imported icon properties into one list, exposed as an extension on Icon. The list
 * is built on the first read, stored in a file-private nullable field, and the same list object is
 * returned on every later read. Building the list reads each icon property once, so the first read
 * of allIcons also builds any listed icon that has not been read yet.
 */
package jewel.icons

import androidx.compose.ui.graphics.vector.ImageVector

import jewel.icons.icon.account
import jewel.icons.icon.bell
import jewel.icons.icon.blog
import jewel.icons.icon.checkmark
import jewel.icons.icon.clear
import jewel.icons.icon.copy
import jewel.icons.icon.delete
import jewel.icons.icon.documentation
import jewel.icons.icon.download
import jewel.icons.icon.drag
import jewel.icons.icon.error
import jewel.icons.icon.expand
import jewel.icons.icon.externalLink
import jewel.icons.icon.favorite
import jewel.icons.icon.favoriteOutlined
import jewel.icons.icon.feedback
import jewel.icons.icon.gift
import jewel.icons.icon.global
import jewel.icons.icon.help
import jewel.icons.icon.home
import jewel.icons.icon.info
import jewel.icons.icon.issueTracker
import jewel.icons.icon.link
import jewel.icons.icon.more
import jewel.icons.icon.search
import jewel.icons.icon.settings
import jewel.icons.icon.slack
import jewel.icons.icon.twitter
import jewel.icons.icon.warning
import jewel.icons.icon.whatsNew
import jewel.icons.icon.youTube

/**
 * Null until the first read of allIcons, and set exactly once after that by the getter below.
 */
private var _allIcons: List<ImageVector>? = null

/**
 * Returns the list of all icons.
 */
public val Icon.allIcons: List<ImageVector> get() {
    // Once the list is cached, the icon getters are not touched again, so later reads cost only a
    // null check.
    if (_allIcons != null) {
        return _allIcons!!
    }
    // Callers get icons in this order, not the import order. A new icon must be added both to the
    // imports and here, or it will be missing from the list.
    _allIcons = listOf(
        search,
        checkmark,
        account,
        home,
        issueTracker,
        drag,
        clear,
        documentation,
        link,
        settings,
        download,
        expand,
        externalLink,
        bell,
        warning,
        global,
        info,
        copy,
        favorite,
        youTube,
        feedback,
        more,
        favoriteOutlined,
        whatsNew,
        delete,
        gift,
        twitter,
        blog,
        slack,
        error,
        help
    )
    return _allIcons!!
}
