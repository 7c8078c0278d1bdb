@file:JvmName("I18nKt")

package com.jetbrains.toolbox.i18n

import com.jetbrains.toolbox.datamodel.UILanguage
import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory
import java.util.Locale

/**
 * UI language picked in the settings (SelfSettings.ui.language); the settings manager hands it on here when it
 * loads or changes the settings. Null: the system's language.
 */
@Volatile
var uiLanguage: UILanguage? = null

// The catalogues are looked up from this package.
private object Catalogue

/** Translations of the UI in the current UI language. */
val i18n: I18n
    /**
     * Looked up on every read, so a new uiLanguage takes effect on the next use. The getter is
     * renamed on the JVM because the function getI18n already has that name.
     */
    @JvmName("currentI18n") get() = getI18n()

/** Translations of the UI in the language picked in the settings; with no catalogue for it, the keys themselves. */
fun getI18n(): I18n =
    I18nFactory.getI18n(Catalogue::class.java, uiLanguage?.let { localeOf(it) } ?: Locale.getDefault(), I18nFactory.FALLBACK)

/**
 * Enum names use an underscore and locale tags a hyphen, so zh_CN becomes the tag zh-CN.
 */
private fun localeOf(language: UILanguage): Locale = Locale.forLanguageTag(language.name.replace('_', '-'))

/** Translates [template] and puts each argument's value in place of its `{name}`. */
fun I18n.tra(template: String, vararg args: Pair<String, Any?>): String =
    args.fold(tr(template)) { text, (name, value) -> text.replace("{$name}", value.toString()) }

/**
 * Named traWith on the JVM because the extension tra compiles to the same static signature (I18n,
 * String, array of pairs).
 */
@JvmName("traWith")
fun tra(i18n: I18n, template: String, vararg args: Pair<String, Any?>): String = i18n.tra(template, *args)

/** A name as the server translated it, else as it is. */
fun l10nMaybe(name: String, translated: String?): String = translated ?: name
