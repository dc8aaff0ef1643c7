/*
 * Empty generic base; T is the result type a subclass parses.
 */
package com.obdera.chinaacc.phone.faq.parser;

public abstract class BaseParser<T> {

}
