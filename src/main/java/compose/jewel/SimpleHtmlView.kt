/*
 * Renders an HTML fragment as Compose text and layout. SimpleHtmlView parses the fragment with
 * Jsoup, then numbers the elements picked by its filter and stamps each with an id and a hover
 * colour. Container splits each child list into runs of inline and block nodes: block elements are
 * dispatched by tag to headers, paragraphs, nested containers, list items or images, and inline
 * runs go to Content. Content flattens its nodes through processNodes into one AnnotatedString
 * carrying styles, line breaks, asynchronously loaded inline images and link annotations. Pointer
 * taps and moves map screen positions back to those annotations to open addresses, switch the
 * cursor and drive the hover state that recolours links.
 */
package compose.jewel

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.unit
import kotlinx.coroutines.launch
import org.jetbrains.skia.Image
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import unnamed.LINK_HOVER_COLOR

// String table, decoded once from two encoded segments
private val strings: Array<String> = run {
    // Slots are filled in read order and count advances once per decoded entry.
    val table = arrayOfNulls<String>(64)
    var count = 0
    var encoded = ""
    var length = encoded.length
    var chunk = 6
    var key = 14
    var firstSegment = true
    var index = -1
    if (encoded.isEmpty()) return@run Array(64) { "" }
    // The first record of a segment has a fixed length (6, then 17 for the second segment); after
    // each record, the next char's code gives the length of the following record. With chunk 6,
    // chars 0..5 are decoded, char 6 holds the next length, say 3, so chars 7..9 come next and
    // char 10 holds the length after that.
    while (true) {
        index++
        table[count++] = decode(key, prepare(encoded.substring(index, index + chunk)))
        index += chunk
        if (index < length) {
            chunk = encoded[index].code
            continue
        }
        // After the first segment runs out, the loop restarts on the second segment with its own
        // start length and key, and it stops when that one ends.
        if (!firstSegment) break
        firstSegment = false
        encoded = ""
        length = encoded.length
        chunk = 17
        key = 109
        index = -1
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

/**
 * processNodes deletes every match of this pattern from text-node content before appending it.
 */
private val whitespaces = Regex(strings[18])

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun SimpleHtmlView(html: String, modifier: Modifier = Modifier) {
    val externalResourceLoader = LocalExternalResourceLoader.current
    // Keyed on Unit, so the session starts once when the view enters composition, not again when
    // html changes.
    DisposableEffect(Unit) {
        externalResourceLoader.startSession()
        onDispose { }
    }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = modifier) {
        // The fragment is reparsed on every recomposition, so the attributes set below are
        // reapplied to a fresh tree each time.
        val body = Jsoup.parseBodyFragment(html).body()
        // The hover colour is stored as a signed ARGB integer in decimal; processNodes reads it
        // back with toInt and Color(Int).
        val colorString = LINK_HOVER_COLOR.current().toArgb().toString()
        // withIndex is zero-based, so the first matching element gets id 1, the second 2, and so
        // on; these ids are compared with the hovered id when colouring.
        for (item in body.allElements.filter { it.normalName() == "" }.withIndex()) {
            item.value.attr(strings[36], colorString)
            item.value.attr(strings[14], (item.index + 1).toString())
        }
        Container(this, body.childNodes())
    }
}

@Composable
internal fun Container(scope: ColumnScope, elements: List<Node>, modifier: Modifier = Modifier) {
    val typography = MaterialTheme.typography
    val text = typography.body1
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = modifier) {
        // Grouping keeps consecutive inline nodes together so they share one text layout, while
        // block nodes get their own composables.
        val blocks = elements.groupInlineElements()
        for (block in blocks) {
            // A whole inline run becomes a single Content, so wrapping and link hit-testing work
            // across its nodes.
            if (!block.isBlock) {
                Content(block.nodes, text)
                continue
            }
            for (it in block.nodes) {
                when (it) {
                    is TextNode -> {
                        Content(listOf(it), text)
                    }

                    is Element -> {
                        when (it.tagName()) {
                            // Six tags map to header levels 1 through 6, each paired with the
                            // typography style of the same level.
                            strings[46] -> {
                                Elements.Header(1, it.childNodes(), typography.h1)
                            }

                            strings[24] -> {
                                Elements.Header(2, it.childNodes(), typography.h2)
                            }

                            strings[2] -> {
                                Elements.Header(3, it.childNodes(), typography.h3)
                            }

                            strings[59] -> {
                                Elements.Header(4, it.childNodes(), typography.h4)
                            }

                            strings[38] -> {
                                Elements.Header(5, it.childNodes(), typography.h5)
                            }

                            strings[51] -> {
                                Elements.Header(6, it.childNodes(), typography.h6)
                            }

                            "" -> {
                                Elements.Paragraph(it.childNodes(), text)
                            }

                            strings[9], strings[54] -> {
                                // These two tags nest a container with half a unit of vertical
                                // padding; the tag below nests one without padding.
                                Container(this, it.childNodes(), Modifier.padding(vertical = 0.5.unit))
                            }

                            strings[45] -> {
                                Container(this, it.childNodes())
                            }

                            strings[31] -> {
                                // Children of this tag are rendered as one inline text rather than
                                // laid out as blocks.
                                Content(it.childNodes(), text)
                            }

                            strings[30] -> {
                                Elements.Li(it.childNodes(), text)
                            }

                            strings[53] -> {
                                // The image composable receives the element itself, so it can read
                                // its attributes.
                                Elements.Img(it)
                            }

                            else -> {
                                // Any other element recurses as a container when Jsoup marks it as
                                // a block; otherwise it is rendered as inline text.
                                if (it.isBlock) Container(this, it.childNodes()) else Content(listOf(it), text)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Text and other non-element nodes always count as inline.
 */
private fun Node.isBlock(): Boolean {
    return (this as? Element)?.isBlock ?: false
}

/**
 * Order-preserving fold: the last group is popped and either extended or put back ahead of a new
 * group. [text, span, div, text] gives [inline: text, span], [block: div], [inline: text]; an
 * empty list gives no groups.
 */
private fun List<Node>.groupInlineElements(): List<NodeGroup> {
    return this.fold(mutableListOf<NodeGroup>()) { acc, node ->
        acc.apply {
            val block = removeLastOrNull()
            if (block != null) {
                if (block.isBlock != node.isBlock()) {
                    add(block)
                    add(NodeGroup(node.isBlock(), mutableListOf(node)))
                } else {
                    block.nodes.add(node)
                    add(block)
                }
            } else add(NodeGroup(node.isBlock(), mutableListOf(node)))
        }
    }
}

@OptIn(
    ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class
)
@Composable
internal fun Content(elements: List<Node>, style: TextStyle, modifier: Modifier = Modifier) {
    // Nothing is drawn for an empty list or for a single text node that is blank or has null text,
    // since the comparison with false treats null as blank.
    if (elements.isEmpty()) return
    if (elements.size == 1) {
        val first = elements.first()
        if (first is TextNode) {
            if (first.text()?.isBlank() != false) return
        }
    }
    val density = LocalDensity.current
    val externalResourceLoader = LocalExternalResourceLoader.current
    val scope = rememberCoroutineScope()
    val fontSize = MaterialTheme.typography.body1.fontSize
    // The preset placeholders are the body font size plus 2 sp tall and 2 sp wider than that: 14
    // sp gives 16 sp by 18 sp.
    val size = (fontSize.value + 2.sp.value).sp
    val placeholderWidth = (size.value + 2.sp.value).sp
    // A state map remembered across recompositions: it is passed to BasicText as the inline
    // content, and adding a loaded image to it triggers recomposition.
    val imageIds = remember {
        listOf(
            strings[47] to
                    InlineTextContent(
                        placeholder = Placeholder(placeholderWidth, size, PlaceholderVerticalAlign.TextBottom),
                        children = { }
                    ),
            strings[10] to
                    InlineTextContent(
                        placeholder = Placeholder(placeholderWidth, size, PlaceholderVerticalAlign.TextBottom),
                        children = { }
                    )
        ).let {
            mutableStateMapOf(*it.toTypedArray())
        }
    }
    // Set by pointer moves; changing it recomposes Content, so processNodes rebuilds the text with
    // the hovered link in the hover colour.
    val hoveredId = remember { mutableStateOf<String?>(null) }
    val builder = AnnotatedString.Builder()
    val typography = MaterialTheme.typography
    val colors = MaterialTheme.colors
    processNodes(
        builder = builder,
        nodes = elements,
        typography = typography,
        colors = colors,
        addInlineImage = { url: String, width: Int?, height: Int? ->
            if (!imageIds.containsKey(url)) {
                // load the image in the background; a placeholder id stands in until it is ready
                scope.launch {
                    // If loading returns null, the coroutine ends and the text keeps the
                    // placeholder id.
                    val bytes = externalResourceLoader.load(url) ?: return@launch

                    val image = Image.makeFromEncoded(bytes)
                    // For an 800 by 400 image the aspect is 2.0.
                    val aspect = image.width.toFloat() / image.height
                    // Width comes from the width attribute, else from height times aspect (height
                    // 100 gives 200), else from the image's own width.
                    val imageWidth = width
                        ?: height?.let { (it * aspect).toInt() }
                        ?: image.width
                    // Width is capped at 392 dp and height follows the aspect: 800 wide at aspect
                    // 2.0 becomes 392 by 196 dp.
                    val resizedW = minOf(imageWidth, 392).dp
                    val resizedH = Dp(resizedW.value / aspect)

                    // Inline placeholders are sized in sp, so the dp sizes are converted with the
                    // current density.
                    val placeholder = with(density) { Placeholder(resizedW.toSp(), resizedH.toSp(), PlaceholderVerticalAlign.TextCenter) }
                    val children: @Composable (String) -> Unit = {
                        androidx.compose.foundation.Image(
                            bitmap = image.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.size(resizedW, resizedH)
                        )
                    }
                    // Keyed by url, so on the next composition containsKey is true and the url
                    // itself is returned as the inline id.
                    imageIds[url] = InlineTextContent(placeholder, children)
                }
                // Until the image is stored, the run points at this preset id.
                strings[34]
            } else url
        },
        hoveredId = hoveredId.value
    )
    val annotatedString = builder.toAnnotatedString()
    val osIntegration = LocalOsIntegration.current
    val applicationWindow = LocalApplicationWindow.current
    // Filled by onTextLayout; it maps pointer positions to character offsets, and while it is
    // null, taps and hovers find nothing.
    val result = remember { mutableStateOf<TextLayoutResult?>(null) }
    BasicText(
        text = annotatedString, modifier = modifier.pointerInput(annotatedString) {
            detectTapGestures(onTap = { offset ->
                result.value?.getOffsetForPosition(offset)?.let { position ->
                    annotatedString.getStringAnnotations(position, position).firstOrNull()?.let {
                        // Only the first annotation at the tapped offset is checked; the address
                        // opens only when its tag is the link tag.
                        if (it.tag == strings[28]) {
                            osIntegration.openFileOrUrl(it.item)
                        }
                    }

                }
            })
        }.pointerMoveFilter(
            onMove = {
                val isHovering = getLinkAnnotationAtOffset(result, annotatedString, it) != null
                val cursor = if (isHovering) {
                    // The hovered id is read from the annotation with the other tag that
                    // processNodes pushes for each link.
                    hoveredId.value = getAnnotationAtOffset(result, annotatedString, it, "")?.item
                    java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.HAND_CURSOR
                    )
                } else {
                    hoveredId.value = null
                    java.awt.Cursor.getDefaultCursor()
                }
                if (applicationWindow.window?.cursor != cursor) applicationWindow.window?.setCursor(cursor)
                false
            },
            onExit = { hoveredId.value = null; false },
        ), style = style.copy(color = LocalContentColor.current), onTextLayout = { result.value = it }, inlineContent = imageIds
    )
}

private fun processNodes(
    builder: AnnotatedString.Builder,
    nodes: List<Node>,
    typography: Typography,
    colors: Colors,
    addInlineImage: (String, Int?, Int?) -> String,
    hoveredId: String? = null
) {
    // The previous sibling decides whether a text node's leading whitespace is kept.
    var previousNode: Node? = null
    for (node in nodes) {
        when (node) {
            is TextNode -> {
                val text = node.text().replace(whitespaces, "")
                // Leading whitespace is dropped for the first node, after text ending in a space,
                // and after elements of one tag. "a " followed by " b" yields "a b".
                val dropLeadingSpace = if (previousNode != null) when {
                    (previousNode as? TextNode)?.text()?.endsWith(
                        ' '
                    ) == true -> true

                    (previousNode as? Element)?.tagName() == strings[60] -> true
                    else -> false
                } else true
                val s = if (dropLeadingSpace) text.trimStart() else text
                // Text that is blank after trimming adds nothing.
                if (s.isNotBlank()) builder.append(
                    s
                )
            }

            is Element -> {
                when (node.tagName()) {
                    // Styles are pushed before recursing and popped after it, so nested tags
                    // stack: bold inside italic renders bold italic.
                    strings[0], "" -> {
                        builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                        processNodes(
                            builder = builder,
                            nodes = node.childNodes(),
                            typography = typography,
                            colors = colors,
                            addInlineImage = addInlineImage,
                            hoveredId = hoveredId
                        )
                        builder.pop()
                    }

                    strings[6] -> {
                        builder.pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                        processNodes(
                            builder = builder,
                            nodes = node.childNodes(),
                            typography = typography,
                            colors = colors,
                            addInlineImage = addInlineImage,
                            hoveredId = hoveredId
                        )
                        builder.pop()
                    }

                    strings[48] -> {
                        builder.append("\n")
                    }

                    strings[3] -> {
                        // Size attributes that are missing or non-numeric become null, and
                        // addInlineImage then falls back to other sizes.
                        val url = node.attr(strings[16])
                        val width = node.attr(strings[50]).toIntOrNull()
                        val height = node.attr(strings[23]).toIntOrNull()
                        val id = addInlineImage(url, width, height)
                        // When the alternate text attribute is empty, a fixed table entry is used
                        // as the text for the inline content.
                        val alt = node.attr(strings[27]).ifEmpty { strings[58] }
                        builder.appendInlineContent(id, alt)
                    }

                    else -> {
                        // a link, given its id and hover colour by SimpleHtmlView: a click opens its address,
                        // and while it is hovered it takes the hover colour
                        val id = node.attr(strings[14]).takeIf { node.hasAttr(strings[14]) }
                        // Elements without an id only pass their children through, with no
                        // annotation or colour.
                        if (id != null) {
                            builder.pushStringAnnotation(strings[28], node.attr(""))
                            builder.pushStringAnnotation("", id)
                            // The hovered link takes the colour stored by SimpleHtmlView; others
                            // use the theme's secondary colour.
                            builder.pushStyle(SpanStyle(color = if (id == hoveredId) Color(node.attr(strings[36]).toInt()) else colors.secondary))
                        }
                        processNodes(
                            builder = builder,
                            nodes = node.childNodes(),
                            typography = typography,
                            colors = colors,
                            addInlineImage = addInlineImage,
                            hoveredId = hoveredId
                        )
                        // Three pops undo the two annotations and the style pushed above, keeping
                        // the builder's stack balanced.
                        if (id != null) repeat(3) { builder.pop() }
                    }
                }

            }
        }
        previousNode = node
    }
}

/**
 * Returns the first annotation with the given tag at the character under the pointer, or null
 * before the first layout.
 */
private fun getAnnotationAtOffset(
    result: MutableState<TextLayoutResult?>,
    annotatedString: AnnotatedString,
    offset: Offset,
    tag: String
): AnnotatedString.Range<String>? {
    val offsetForPosition = result.value?.getOffsetForPosition(offset) ?: return null
    return annotatedString.getStringAnnotations(offsetForPosition, offsetForPosition).firstOrNull { it.tag == tag }
}

/**
 * Same lookup, fixed to the tag used for link addresses.
 */
internal fun getLinkAnnotationAtOffset(
    result: MutableState<TextLayoutResult?>,
    annotatedString: AnnotatedString,
    offset: Offset
): AnnotatedString.Range<String>? {
    return getAnnotationAtOffset(result, annotatedString, offset, strings[28])
}

/**
 * Single-character input has its one char XORed with 0x40; longer input is returned unchanged as a
 * char array.
 */
private fun prepare(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x40).toChar()
    }
    return chars
}

/**
 * Each char is XORed with the key combined with a mask that repeats every 7 positions; interning
 * shares equal decoded strings.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 90
            1 -> 42
            2 -> 104
            3 -> 82
            4 -> 72
            5 -> 47
            else -> 64
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
