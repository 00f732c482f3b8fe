/*
 * Puts one -f option, made of the characters of every registered format option, in front of the
 * subclass's parameters. The formats are kept in a HashSet, so adding one twice has no effect. The
 * order of characters in the option follows the set's iteration order, not the order in which
 * formats were added.
 */
package com.mivarex.commons.commands.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

abstract public class CommandArgumentsWithFormatOutputOption
        extends BasicCommandArguments
        implements CommandArguments {

    public static interface FormatOption {
        public char getFormat();
    }

    private Set<FormatOption> _formats = new HashSet<FormatOption>();

    public void addFormat(FormatOption formatOption) {
        _formats.add(formatOption);
    }

    protected void addFormats(FormatOption... options) {
        if (options.length > 0) {
            _formats.addAll(Arrays.asList(options));
        }
    }

    public void removeFormat(FormatOption formatOption) {
        _formats.remove(formatOption);
    }

    public boolean hasFormat(FormatOption option) {
        return _formats.contains(option);
    }

    /**
     * Example: formats {x} and subclass params ["a"] give ["-fx", "a"]; with no formats the list
     * is unchanged. The result is a new ArrayList, so BasicCommandArguments can append to it.
     */
    public final List<String> getCommandlineParams() {

        List<String> parameters = getCommandlineParamArrayWithFormatOutputOption();
        String[] params = parameters.toArray(new String[parameters.size()]);
        String[] res = params;
        if (_formats.size() > 0) {
            res = new String[params.length + 1];
            res[0] = "-f" + StringUtils.join(new FormatOptionIterator(_formats), "");
            System.arraycopy(params, 0, res, 1, params.length);
        }
        List<String> paramsList = new ArrayList<String>(Arrays.asList(res));

        return paramsList;
    }

    protected abstract List<String> getCommandlineParamArrayWithFormatOutputOption();

    /**
     * Turns each FormatOption into a one-character string for StringUtils.join; remove removes the
     * option from the underlying set.
     */
    private static class FormatOptionIterator implements Iterator<String> {
        private Iterator<FormatOption> _formatOptionIterator;

        public FormatOptionIterator(Set<FormatOption> formats) {

            _formatOptionIterator = formats.iterator();
        }

        public boolean hasNext() {
            return _formatOptionIterator.hasNext();
        }

        public String next() {
            return String.valueOf(_formatOptionIterator.next().getFormat());
        }

        public void remove() {
            _formatOptionIterator.remove();
        }
    }
}
