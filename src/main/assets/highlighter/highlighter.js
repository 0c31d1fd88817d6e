/*
 * Highlights in ContentWebView. A section is an element with a data-highlightable-id; a highlight is
 * {section_id, highlight_text, occurrence}, where occurrence counts the earlier matches of the text
 * in the section's text (as HighlightableTextView does). Saved highlights come in each section's
 * data-highlights attribute as a JSON array of {highlight_text, occurrence}.
 * createHighlight and removeHighlight return the highlight with a js_error_code:
 * 0 ok, 1 nothing selected or not in a section, 100 the selection spans sections.
 */
var Highlighter = (function () {
    var highlights = {};
    var nextId = 0;
    var onClick = null;

    function sectionOf(node) {
        while (node && !(node.nodeType === 1 && node.hasAttribute('data-highlightable-id'))) {
            node = node.parentNode;
        }
        return node;
    }

    function offsetIn(section, node, offset) {
        var range = document.createRange();
        range.selectNodeContents(section);
        range.setEnd(node, offset);
        return range.toString().length;
    }

    function indexOfOccurrence(text, phrase, occurrence) {
        var i = -1;
        for (var n = 0; n <= occurrence; n++) {
            i = text.indexOf(phrase, i + 1);
            if (i === -1) {
                return -1;
            }
        }
        return i;
    }

    function occurrenceAt(text, phrase, start) {
        var occurrence = -1;
        var i = -1;
        while (i < start) {
            occurrence++;
            i = text.indexOf(phrase, i + 1);
            if (i === -1) {
                return -1;
            }
        }
        return occurrence;
    }

    /* Wraps the text between start and end of the section in spans that answer a tap. */
    function wrap(section, start, end, hid) {
        var walker = document.createTreeWalker(section, NodeFilter.SHOW_TEXT, null, false);
        var parts = [];
        var pos = 0;
        var node;
        while ((node = walker.nextNode())) {
            var length = node.nodeValue.length;
            if (pos + length > start && pos < end) {
                parts.push([node, Math.max(start - pos, 0), Math.min(end - pos, length)]);
            }
            pos += length;
        }
        parts.forEach(function (part) {
            var text = part[0];
            if (part[2] < text.nodeValue.length) {
                text.splitText(part[2]);
            }
            if (part[1] > 0) {
                text = text.splitText(part[1]);
            }
            var span = document.createElement('span');
            span.className = 'highlight';
            span.setAttribute('data-hid', hid);
            span.onclick = function (e) {
                e.stopPropagation();
                if (onClick) {
                    onClick(hid);
                }
            };
            text.parentNode.insertBefore(span, text);
            span.appendChild(text);
        });
    }

    function add(section, highlight) {
        var start = indexOfOccurrence(section.textContent, highlight.highlight_text, highlight.occurrence);
        if (start === -1 || !highlight.highlight_text) {
            return null;
        }
        var hid = 'h' + nextId++;
        highlights[hid] = {
            section_id: section.getAttribute('data-highlightable-id'),
            highlight_text: highlight.highlight_text,
            occurrence: highlight.occurrence,
            js_error_code: 0
        };
        wrap(section, start, start + highlight.highlight_text.length, hid);
        return highlights[hid];
    }

    function restore() {
        var sections = document.querySelectorAll('[data-highlights]');
        for (var i = 0; i < sections.length; i++) {
            var saved = [];
            try {
                saved = JSON.parse(sections[i].getAttribute('data-highlights')) || [];
            } catch (e) {
                console.log('Bad highlights: ' + e);
            }
            saved.forEach(function (highlight) {
                add(sections[i], highlight);
            });
        }
    }

    return {
        init: function (options) {
            onClick = options && options.onClick;
            var style = document.createElement('style');
            style.textContent = '.highlight { background-color: #FFF176; }';
            document.head.appendChild(style);
            if (document.readyState === 'loading') {
                document.addEventListener('DOMContentLoaded', restore);
            } else {
                restore();
            }
        },

        createHighlight: function () {
            var selection = window.getSelection();
            if (!selection || selection.rangeCount === 0 || selection.isCollapsed) {
                return { js_error_code: 1 };
            }
            var range = selection.getRangeAt(0);
            var section = sectionOf(range.startContainer);
            if (!section) {
                return { js_error_code: 1 };
            }
            if (section !== sectionOf(range.endContainer)) {
                return { js_error_code: 100 };
            }
            var text = section.textContent;
            var start = offsetIn(section, range.startContainer, range.startOffset);
            var phrase = text.substring(start, offsetIn(section, range.endContainer, range.endOffset));
            selection.removeAllRanges();
            return add(section, { highlight_text: phrase, occurrence: occurrenceAt(text, phrase, start) }) ||
                { js_error_code: 1 };
        },

        removeHighlight: function (hid) {
            var highlight = highlights[hid];
            if (!highlight) {
                return { js_error_code: 1 };
            }
            var spans = document.querySelectorAll('span.highlight[data-hid="' + hid + '"]');
            for (var i = 0; i < spans.length; i++) {
                var parent = spans[i].parentNode;
                while (spans[i].firstChild) {
                    parent.insertBefore(spans[i].firstChild, spans[i]);
                }
                parent.removeChild(spans[i]);
                parent.normalize();
            }
            delete highlights[hid];
            return highlight;
        }
    };
})();
