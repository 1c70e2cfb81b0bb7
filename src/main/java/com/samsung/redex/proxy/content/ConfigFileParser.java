/*
 * SAX handler in which startElement clears the text buffer and, when a list element opens, picks
 * the target set. characters collects text, and endElement adds an item's trimmed, non-empty text
 * to the current set. Closing any element other than item drops the set, so items after a list has
 * closed are ignored. For an ActionBlacklist element holding an item whose text is " a.b ", the
 * string a.b is added to actionBlacklistHashSet.
 */
package com.samsung.redex.proxy.content;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashSet;

/**
 * Reads KnoxConfig.xml: each list element (ActionBlacklist, ActionWhitelist, ActionLifeCycle,
 * AuthorityBlacklist, PackageBlacklist, PackageToReverseProxy) holds item elements whose text is
 * added to the matching public set of ReDexContentUtil.
 */
public class ConfigFileParser extends DefaultHandler {
    private HashSet<String> mSet;
    private StringBuilder mText = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser is not namespace-aware, so the qualified name is used
        // instead.
        String name = localName.length() > 0 ? localName : qName;
        mText.setLength(0);
        if (name.equals("ActionBlacklist")) {
            mSet = ReDexContentUtil.actionBlacklistHashSet;
        } else if (name.equals("ActionWhitelist")) {
            mSet = ReDexContentUtil.actionWhitelistHashSet;
        } else if (name.equals("ActionLifeCycle")) {
            mSet = ReDexContentUtil.actionLifeCycletHashSet;
        } else if (name.equals("AuthorityBlacklist")) {
            mSet = ReDexContentUtil.authorityBlacklistHashSet;
        } else if (name.equals("PackageBlacklist")) {
            mSet = ReDexContentUtil.packageBlacklistHashSet;
        } else if (name.equals("PackageToReverseProxy")) {
            mSet = ReDexContentUtil.packageToReverseProxylistHashSet;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Appends because SAX may split one text node over several calls.
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.length() > 0 ? localName : qName;
        String text = mText.toString().trim();
        if (name.equals("item") && mSet != null && text.length() > 0) {
            mSet.add(text);
        } else if (!name.equals("item")) {
            mSet = null;
        }
        mText.setLength(0);
    }
}
