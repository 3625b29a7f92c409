// Stand-in for Kaleido's ReflectiveConfig: a config class whose TrackedValue fields are read from and written to a TOML file.
package folk.sisby.kaleido.api;

import folk.sisby.kaleido.lib.quiltconfig.api.annotations.SerializedName;
import folk.sisby.kaleido.lib.quiltconfig.api.values.TrackedValue;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Subclasses declare their entries as fields initialised with {@link #value(Object)}, and are
 * created through {@link #createToml}. Each entry is keyed by its field's {@link SerializedName},
 * or by the field name when it has none. Values may be booleans, ints, longs, floats, doubles or
 * strings; the file is one {@code key = value} line per entry.
 */
public abstract class ReflectiveConfig {
    private final List<Entry<?>> created = new ArrayList<>();

    protected ReflectiveConfig() {
    }

    /**
     * This stub takes only boolean, int, long, float, double and string defaults and throws for
     * any other type, unlike Quilt Config, which Kaleido bundles and which also has list, map and
     * nested section values.
     */
    protected <T> TrackedValue<T> value(T defaultValue) {
        Objects.requireNonNull(defaultValue, "defaultValue");
        if (!Toml.SUPPORTED.contains(defaultValue.getClass())) {
            throw new IllegalArgumentException("Unsupported config value type " + defaultValue.getClass().getName()
                    + "; expected a Boolean, Integer, Long, Float, Double or String");
        }
        var entry = new Entry<>(defaultValue, this.created.size());
        this.created.add(entry);
        return entry;
    }

    /**
     * Creates the config through its no-argument constructor, reads
     * {@code <configDir>/<family>/<id>.toml} if it exists, then writes the file back with every
     * entry and its current value. Keys the class lacks are ignored; a value of the wrong type
     * keeps that entry's default. A file that cannot be read or parsed keeps every default and is
     * left untouched, so a hand edit with a typo is not lost; each case is warned about on stderr.
     */
    public static <C extends ReflectiveConfig> C createToml(Path configDir, String family, String id, Class<C> configClass) {
        C config = instantiate(configClass);
        Map<String, Entry<?>> entries = entriesOf(config, configClass);
        Path file = configDir.resolve(family).resolve(id + ".toml");
        String name = family + "/" + id;

        String existing;
        try {
            existing = Files.readString(file, StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            existing = null;
        } catch (IOException e) {
            warn(name, "could not read " + file + " (" + e + "); using the defaults and leaving the file as it is");
            return config;
        }

        if (existing != null) {
            Map<List<String>, Object> parsed;
            try {
                parsed = Toml.parse(existing);
            } catch (Toml.SyntaxException e) {
                warn(name, file + " is not valid: " + e.getMessage() + "; using the defaults and leaving the file as it is");
                return config;
            }
            for (var keyed : entries.entrySet()) {
                Object raw = parsed.get(List.of(keyed.getKey()));
                if (raw != null && !keyed.getValue().load(raw)) {
                    warn(name, "'" + keyed.getKey() + "' should be of type " + keyed.getValue().type().getSimpleName()
                            + " but is " + Toml.format(raw) + "; keeping the default " + Toml.format(keyed.getValue().defaultValue));
                }
            }
        }

        // The file is rebuilt from bare key = value lines only, so no comments are written into
        // it, unlike Quilt Config's TOML output, which writes each value's @Comment text above its
        // entry.
        var text = new StringBuilder();
        for (var keyed : entries.entrySet()) {
            text.append(Toml.formatKey(keyed.getKey())).append(" = ").append(Toml.format(keyed.getValue().value())).append('\n');
        }
        if (!text.toString().equals(existing)) {
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, text, StandardCharsets.UTF_8);
            } catch (IOException e) {
                warn(name, "could not write " + file + " (" + e + ")");
            }
        }
        return config;
    }

    private static <C extends ReflectiveConfig> C instantiate(Class<C> configClass) {
        try {
            Constructor<C> constructor = configClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(configClass.getName() + " has no no-argument constructor", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + configClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + configClass.getName(), e);
        }
    }

    /**
     * The entries held by the config's fields (its superclasses' too), keyed and in the order the
     * entries were created, which is their declaration order.
     */
    private static Map<String, Entry<?>> entriesOf(ReflectiveConfig config, Class<?> configClass) {
        var classes = new ArrayList<Class<?>>();
        for (Class<?> type = configClass; type != null && type != ReflectiveConfig.class; type = type.getSuperclass()) {
            classes.add(type);
        }
        var keys = new HashMap<Entry<?>, String>();
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !TrackedValue.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                Object held;
                try {
                    field.setAccessible(true);
                    held = field.get(config);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot read config field " + field, e);
                }
                if (!(held instanceof Entry<?> entry) || !config.created.contains(entry)) {
                    throw new IllegalStateException("Config field " + field + " does not hold a value made by this config's value(...)");
                }
                var annotation = field.getAnnotation(SerializedName.class);
                String key = annotation != null ? annotation.value() : field.getName();
                if (keys.containsValue(key)) {
                    throw new IllegalStateException("Two fields of " + configClass.getName() + " use the config key '" + key + "'");
                }
                if (keys.putIfAbsent(entry, key) != null) {
                    throw new IllegalStateException("Config field " + field + " shares its value with another field");
                }
            }
        }
        var ordered = new ArrayList<>(keys.keySet());
        ordered.sort(Comparator.comparingInt(entry -> entry.index));
        var entries = new LinkedHashMap<String, Entry<?>>();
        for (Entry<?> entry : ordered) {
            entries.put(keys.get(entry), entry);
        }
        return entries;
    }

    private static void warn(String name, String message) {
        System.err.println("[Kaleido] Config " + name + ": " + message);
    }

    private static final class Entry<T> implements TrackedValue<T> {
        private final T defaultValue;
        private final int index;
        private T value;

        Entry(T defaultValue, int index) {
            this.defaultValue = defaultValue;
            this.index = index;
            this.value = defaultValue;
        }

        @Override
        public T value() {
            return this.value;
        }

        @SuppressWarnings("unchecked")
        Class<T> type() {
            return (Class<T>) this.defaultValue.getClass();
        }

        /**
         * Takes a value as parsed from the file, converted to this entry's type where that loses
         * nothing (a TOML integer for a float entry, say); false if it does not fit.
         */
        boolean load(Object raw) {
            Class<T> type = this.type();
            Object converted = null;
            if (type == Integer.class) {
                if (raw instanceof Long number && number == number.intValue()) {
                    converted = number.intValue();
                }
            } else if (type == Double.class) {
                if (raw instanceof Double || raw instanceof Long) {
                    converted = ((Number) raw).doubleValue();
                }
            } else if (type == Float.class) {
                if (raw instanceof Double || raw instanceof Long) {
                    converted = ((Number) raw).floatValue();
                }
            } else if (type.isInstance(raw)) {
                converted = raw;
            }
            if (converted == null) {
                return false;
            }
            this.value = type.cast(converted);
            return true;
        }
    }

    /**
     * A small TOML reader for {@code key = value} lines: comments, bare and quoted keys, dotted
     * keys and {@code [table]} headers (whose keys end up under their path, so they never match
     * a top-level entry), booleans, integers (decimal, hex, octal, binary), floats, and basic and
     * literal strings on one line. Anything else (arrays, inline tables, dates, multi-line
     * strings) is reported as a syntax error.
     */
    private static final class Toml {
        static final List<Class<?>> SUPPORTED = List.of(Boolean.class, Integer.class, Long.class, Float.class, Double.class, String.class);

        private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9_-]+");
        private static final Pattern DECIMAL = Pattern.compile("[+-]?(0|[1-9](_?[0-9])*)");
        private static final Pattern HEX = Pattern.compile("0x[0-9A-Fa-f](_?[0-9A-Fa-f])*");
        private static final Pattern OCTAL = Pattern.compile("0o[0-7](_?[0-7])*");
        private static final Pattern BINARY = Pattern.compile("0b[01](_?[01])*");
        private static final Pattern FLOAT = Pattern.compile(
                "[+-]?(0|[1-9](_?[0-9])*)((\\.[0-9](_?[0-9])*)([eE][+-]?[0-9](_?[0-9])*)?|[eE][+-]?[0-9](_?[0-9])*)");
        private static final Pattern SPECIAL_FLOAT = Pattern.compile("[+-]?(inf|nan)");

        static final class SyntaxException extends Exception {
            private static final long serialVersionUID = 1L;

            SyntaxException(String message) {
                super(message);
            }
        }

        static Map<List<String>, Object> parse(String text) throws SyntaxException {
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            var values = new HashMap<List<String>, Object>();
            List<String> table = List.of();
            String[] lines = text.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                String content = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
                var line = new Line(content, i + 1);
                line.skipSpace();
                if (line.atEndOrComment()) {
                    continue;
                }
                if (line.peek() == '[') {
                    line.advance();
                    if (line.peek() == '[') {
                        throw line.error("arrays of tables are not supported");
                    }
                    line.skipSpace();
                    table = line.key();
                    line.expect(']');
                    line.finish();
                    continue;
                }
                var key = new ArrayList<>(table);
                key.addAll(line.key());
                line.expect('=');
                line.skipSpace();
                Object value = line.value();
                line.finish();
                if (values.putIfAbsent(Collections.unmodifiableList(key), value) != null) {
                    throw line.error("the key " + String.join(".", key) + " is defined twice");
                }
            }
            return values;
        }

        static String formatKey(String key) {
            return BARE_KEY.matcher(key).matches() ? key : quote(key);
        }

        static String format(Object value) {
            if (value instanceof String string) {
                return quote(string);
            }
            if (value instanceof Double || value instanceof Float) {
                double number = ((Number) value).doubleValue();
                if (Double.isNaN(number)) {
                    return "nan";
                }
                if (Double.isInfinite(number)) {
                    return number > 0 ? "inf" : "-inf";
                }
            }
            return value.toString();
        }

        private static String quote(String string) {
            var out = new StringBuilder("\"");
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                switch (c) {
                    case '"' -> out.append("\\\"");
                    case '\\' -> out.append("\\\\");
                    case '\n' -> out.append("\\n");
                    case '\t' -> out.append("\\t");
                    case '\r' -> out.append("\\r");
                    case '\b' -> out.append("\\b");
                    case '\f' -> out.append("\\f");
                    default -> {
                        if (c < 0x20 || c == 0x7F) {
                            out.append(String.format("\\u%04X", (int) c));
                        } else {
                            out.append(c);
                        }
                    }
                }
            }
            return out.append('"').toString();
        }

        private static final class Line {
            private final String text;
            private final int number;
            private int pos;

            Line(String text, int number) {
                this.text = text;
                this.number = number;
            }

            SyntaxException error(String message) {
                return new SyntaxException("line " + this.number + ": " + message);
            }

            char peek() {
                return this.pos < this.text.length() ? this.text.charAt(this.pos) : '\0';
            }

            void advance() {
                this.pos++;
            }

            void skipSpace() {
                while (this.peek() == ' ' || this.peek() == '\t') {
                    this.pos++;
                }
            }

            boolean atEndOrComment() {
                return this.pos >= this.text.length() || this.peek() == '#';
            }

            void expect(char c) throws SyntaxException {
                if (this.peek() != c) {
                    throw this.error("expected '" + c + "'");
                }
                this.pos++;
            }

            /** Whitespace or a comment may follow; anything else is an error. */
            void finish() throws SyntaxException {
                this.skipSpace();
                if (!this.atEndOrComment()) {
                    throw this.error("unexpected text '" + this.text.substring(this.pos) + "'");
                }
            }

            /** A dotted key, with the whitespace after it skipped. */
            List<String> key() throws SyntaxException {
                var parts = new ArrayList<String>();
                while (true) {
                    char c = this.peek();
                    if (c == '"') {
                        parts.add(this.basicString());
                    } else if (c == '\'') {
                        parts.add(this.literalString());
                    } else {
                        int start = this.pos;
                        while (this.pos < this.text.length() && isBareKeyChar(this.text.charAt(this.pos))) {
                            this.pos++;
                        }
                        if (start == this.pos) {
                            throw this.error("expected a key");
                        }
                        parts.add(this.text.substring(start, this.pos));
                    }
                    this.skipSpace();
                    if (this.peek() != '.') {
                        return parts;
                    }
                    this.pos++;
                    this.skipSpace();
                }
            }

            Object value() throws SyntaxException {
                char c = this.peek();
                if (c == '"') {
                    return this.basicString();
                }
                if (c == '\'') {
                    return this.literalString();
                }
                if (c == '[' || c == '{') {
                    throw this.error("arrays and inline tables are not supported");
                }
                int start = this.pos;
                while (this.pos < this.text.length() && isTokenChar(this.text.charAt(this.pos))) {
                    this.pos++;
                }
                String token = this.text.substring(start, this.pos);
                if (token.equals("true")) {
                    return Boolean.TRUE;
                }
                if (token.equals("false")) {
                    return Boolean.FALSE;
                }
                try {
                    if (DECIMAL.matcher(token).matches()) {
                        return Long.parseLong(token.replace("_", ""));
                    }
                    if (HEX.matcher(token).matches()) {
                        return Long.parseLong(token.substring(2).replace("_", ""), 16);
                    }
                    if (OCTAL.matcher(token).matches()) {
                        return Long.parseLong(token.substring(2).replace("_", ""), 8);
                    }
                    if (BINARY.matcher(token).matches()) {
                        return Long.parseLong(token.substring(2).replace("_", ""), 2);
                    }
                } catch (NumberFormatException e) {
                    throw this.error("the integer " + token + " is out of range");
                }
                if (FLOAT.matcher(token).matches()) {
                    return Double.parseDouble(token.replace("_", ""));
                }
                if (SPECIAL_FLOAT.matcher(token).matches()) {
                    if (token.endsWith("nan")) {
                        return Double.NaN;
                    }
                    return token.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
                }
                throw this.error(token.isEmpty() ? "expected a value" : "unsupported value '" + token + "'");
            }

            private String basicString() throws SyntaxException {
                this.pos++;
                if (this.text.startsWith("\"\"", this.pos)) {
                    throw this.error("multi-line strings are not supported");
                }
                var out = new StringBuilder();
                while (true) {
                    if (this.pos >= this.text.length()) {
                        throw this.error("unterminated string");
                    }
                    char c = this.text.charAt(this.pos++);
                    if (c == '"') {
                        return out.toString();
                    }
                    if (c != '\\') {
                        out.append(c);
                        continue;
                    }
                    char escape = this.peek();
                    this.pos++;
                    switch (escape) {
                        case '"' -> out.append('"');
                        case '\\' -> out.append('\\');
                        case 'n' -> out.append('\n');
                        case 't' -> out.append('\t');
                        case 'r' -> out.append('\r');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> out.appendCodePoint(this.codePoint(4));
                        case 'U' -> out.appendCodePoint(this.codePoint(8));
                        default -> throw this.error("invalid escape '\\" + escape + "'");
                    }
                }
            }

            private int codePoint(int digits) throws SyntaxException {
                if (this.pos + digits > this.text.length()) {
                    throw this.error("incomplete unicode escape");
                }
                String hex = this.text.substring(this.pos, this.pos + digits);
                this.pos += digits;
                int codePoint;
                try {
                    codePoint = Integer.parseUnsignedInt(hex, 16);
                } catch (NumberFormatException e) {
                    throw this.error("invalid unicode escape '" + hex + "'");
                }
                if (!Character.isValidCodePoint(codePoint) || (codePoint >= 0xD800 && codePoint <= 0xDFFF)) {
                    throw this.error("invalid unicode escape '" + hex + "'");
                }
                return codePoint;
            }

            private String literalString() throws SyntaxException {
                this.pos++;
                if (this.text.startsWith("''", this.pos)) {
                    throw this.error("multi-line strings are not supported");
                }
                int end = this.text.indexOf('\'', this.pos);
                if (end < 0) {
                    throw this.error("unterminated string");
                }
                String string = this.text.substring(this.pos, end);
                this.pos = end + 1;
                return string;
            }

            private static boolean isBareKeyChar(char c) {
                return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
            }

            private static boolean isTokenChar(char c) {
                return isBareKeyChar(c) || c == '+' || c == '.' || c == ':';
            }
        }
    }
}
