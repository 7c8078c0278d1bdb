package com.jetbrains.toolbox.accounts

/** The team-server account service; nothing in the app signs in to it yet. */
class SpaceAccountProviderImpl : SpaceAccountProvider {
    /**
     * Only an id; no sign-in goes through this provider.
     */
    override val id = "space"
}
