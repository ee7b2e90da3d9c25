/*
 * Wraps a namespace-aware XmlPullParser obtained from XmlPullParserFactory. Every XmlPullParser
 * call is forwarded unchanged to that inner parser, except next(), which first asks an optional
 * callback whether to stop. Callers get an instance from newInstance, give it input through one of
 * the setInput overloads, then drive parsing with next(). When the callback's beQuit returns true,
 * the following next() throws XmlPullParserException instead of advancing, so a long parse loop
 * can be cancelled from outside. nextTag, nextText and nextToken pass straight through without
 * consulting the callback.
 */
package com.draratro.drbd.epubreader2.opf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyXmlPullParser implements XmlPullParser {

    // +++++ interfaces +++++

    public interface ICallback {

        /**
         * Polled at the start of each next(). Returning true makes that call throw rather than
         * read further input.
         */
        boolean beQuit();

    }

    /**
     * May be null, in which case next() never interrupts parsing.
     */
    @Nullable
    private ICallback mCallback;

    /**
     * The inner parser that every method delegates to. It is created once in the constructor and
     * never replaced.
     */
    @NonNull
    private XmlPullParser parser;

    /**
     * Private, so instances come only from newInstance. Throws if no parser factory or parser can
     * be created.
     */
    private MyXmlPullParser(@Nullable ICallback callback) throws XmlPullParserException
    {
        mCallback = callback;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Must be set on the factory before newPullParser, because it applies only to parsers
        // created afterwards. It makes namespace-aware lookups such as
        // getAttributeValue(namespace, name) and getNamespace report the namespaces declared in
        // the document.
        factory.setNamespaceAware(true);
        this.parser = factory.newPullParser();
    }

    /**
     * Returns the wrapper typed as the plain XmlPullParser interface, so calling code can use it
     * wherever a parser is expected.
     */
    public static XmlPullParser newInstance(@Nullable ICallback callback)
            throws XmlPullParserException {
        return new MyXmlPullParser(callback);
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        this.parser.defineEntityReplacementText(entityName, replacementText);
    }

    @Override
    public int getAttributeCount() {
        return this.parser.getAttributeCount();
    }

    @Override
    public String getAttributeName(int index) {
        return this.parser.getAttributeName(index);
    }

    @Override
    public String getAttributeNamespace(int index) {
        return this.parser.getAttributeNamespace(index);
    }

    @Override
    public String getAttributePrefix(int index) {
        return this.parser.getAttributePrefix(index);
    }

    @Override
    public String getAttributeType(int index) {
        return this.parser.getAttributeType(index);
    }

    @Override
    public String getAttributeValue(int index) {
        return this.parser.getAttributeValue(index);
    }

    @Override
    public int getColumnNumber() {
        return this.parser.getColumnNumber();
    }

    @Override
    public int getDepth() {
        return this.parser.getDepth();
    }

    @Override
    public int getEventType() throws XmlPullParserException {
        return this.parser.getEventType();
    }

    @Override
    public boolean getFeature(String name) {
        return this.parser.getFeature(name);
    }

    @Override
    public String getInputEncoding() {

        return this.parser.getInputEncoding();
    }

    @Override
    public int getLineNumber() {

        return this.parser.getLineNumber();
    }

    @Override
    public String getName() {

        return this.parser.getName();
    }

    @Override
    public String getNamespace(String prefix) {

        return this.parser.getNamespace(prefix);
    }

    @Override
    public int getNamespaceCount(int depth) throws XmlPullParserException {

        return this.parser.getNamespaceCount(depth);
    }

    @Override
    public String getNamespacePrefix(int pos) throws XmlPullParserException {

        return this.parser.getNamespacePrefix(pos);
    }

    @Override
    public String getNamespaceUri(int pos) throws XmlPullParserException {

        return this.parser.getNamespaceUri(pos);
    }

    @Override
    public String getPositionDescription() {

        return this.parser.getPositionDescription();
    }

    @Override
    public String getPrefix() {

        return this.parser.getPrefix();
    }

    @Override
    public Object getProperty(String name) {

        return this.parser.getProperty(name);
    }

    @Override
    public String getText() {

        return this.parser.getText();
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {

        return this.parser.getTextCharacters(holderForStartAndLength);
    }

    @Override
    public boolean isAttributeDefault(int index) {

        return this.parser.isAttributeDefault(index);
    }

    @Override
    public boolean isEmptyElementTag() throws XmlPullParserException {

        return this.parser.isEmptyElementTag();
    }

    @Override
    public boolean isWhitespace() throws XmlPullParserException {

        return this.parser.isWhitespace();
    }

    @Override
    public int next() throws XmlPullParserException, IOException {

        // The check runs before the inner parser advances, so after an interruption the parser
        // stays on its current event. Throwing the parser's own exception type lets a caller's
        // loop unwind through its existing XmlPullParserException handling.
        if ((mCallback != null) && (mCallback.beQuit())) {
            throw new XmlPullParserException("interrupted at next()");
        }

        return this.parser.next();
    }

    @Override
    public int nextTag() throws XmlPullParserException, IOException {

        // Skips the beQuit check; only next() honours the callback.
        return this.parser.nextTag();
    }

    @Override
    public String nextText() throws XmlPullParserException, IOException {

        return this.parser.nextText();
    }

    @Override
    public int nextToken() throws XmlPullParserException, IOException {

        return this.parser.nextToken();
    }

    @Override
    public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {

        this.parser.require(type, namespace, name);
    }

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {

        this.parser.setFeature(name, state);
    }

    @Override
    public void setInput(Reader in) throws XmlPullParserException {

        // As with any XmlPullParser, input must be set before the first next(), and setting it
        // restarts parsing from the new source.
        this.parser.setInput(in);
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {

        this.parser.setProperty(name, value);
    }

    @Override
    public String getAttributeValue(String namespace, String name) {

        return this.parser.getAttributeValue(namespace, name);
    }

    @Override
    public String getNamespace() {

        return this.parser.getNamespace();
    }

    @Override
    public void setInput(InputStream inputStream, String s) throws XmlPullParserException {

        this.parser.setInput(inputStream, s);
    }

}
