/*
 * Renders a ProtoMessage as indented text output by reflection: appendMessageFields finds fields
 * from the class's public getters, setters and has methods, and appendField writes each value.
 * Lists repeat the field once per element, map entries become nested key and value blocks, nested
 * messages recurse with two more spaces of indent, and strings and byte strings pass through
 * TextEscaper. Getters come from a TreeMap, so fields print in getter-name order, then unknown
 * fields follow under their field numbers.
 */
package com.garlalio.internal;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class MessageTextPrinter {
  /**
   * Eighty spaces used as a copy source for indentation; deeper indents are written in chunks.
   */
  public static final char[] INDENT = new char[80];

  static {
    Arrays.fill(INDENT, ' ');
  }

  /** Outputs a textual representation of the value of given field. */
  public static void appendField(StringBuilder buffer, final int indentDepth,
      String name, final Object value) {

    // A list writes one line per element under the same name, so an empty list prints nothing.
    if (value instanceof List<?>) {
      for (Object element : (List<?>) value) {
        appendField(buffer, indentDepth, name, element);
      }
    } else if (value instanceof Map<?,?>) {
      for (Map.Entry<?,?> entry : ((Map<?,?>) value).entrySet()) {
        appendField(buffer, indentDepth, name, entry);
      }
    } else {
      buffer.append('\n');
      appendIndent(indentDepth, buffer);

      // camelCase field name to snake_case
      if (!name.isEmpty()) {
        StringBuilder result = new StringBuilder();
        // Only the first character is lowercased without an underscore; e.g. fooBarId becomes
        // foo_bar_id and FooBar becomes foo_bar.
        result.append(Character.toLowerCase(name.charAt(0)));
        for (int i = 1; i < name.length(); i++) {
          char ch = name.charAt(i);
          if (Character.isUpperCase(ch)) {
            result.append('_');
          }
          result.append(Character.toLowerCase(ch));
        }
        name = result.toString();
      }

      buffer.append(name);

      if (value instanceof String) {
        buffer.append(": \"");
        String string = (String) value;

        StringBuilder escaped = null;
        int start = 0;
        int p = 0;
        int length = string.length();
        while (p < length) {
          char c = string.charAt(p);
          if (c > 127) {
            // non-ASCII text is escaped as a whole from its UTF-8 bytes
            string = TextEscaper.escapeBytes(string.getBytes(StandardCharsets.UTF_8));
            // Escapes built so far are discarded because the byte-escaped string replaces the
            // whole value.
            escaped = null;
            break;
          }
          p++;
          // ESCAPES is indexed by the ASCII char and a null entry copies the char unchanged; the
          // builder is created only at the first escape, so plain strings are appended as they
          // are.
          String cesc = TextEscaper.ESCAPES[c];
          if (cesc != null) {
            if (escaped == null) {
              escaped = new StringBuilder(length + 16);
            }
            // Flushes the unescaped run before this char; start then moves past it.
            if (start < p - 1) {
              escaped.append(string, start, p - 1);
            }
            escaped.append(cesc);
            start = p;
          }
        }
        if (escaped != null) {
          if (start < length) {
            escaped.append(string, start, length);
          }
          string = escaped.toString();
        }

        buffer.append(string);
        buffer.append('"');
      } else if (value instanceof ByteString2) {
        buffer.append(": \"");
        ByteString2 byteString = (ByteString2) value;
        buffer.append(TextEscaper.escapeBytes(byteString.toByteArray()));
        buffer.append('"');
      } else if (value instanceof ProtoMessage) {
        buffer.append(" {");
        appendMessageFields((ProtoMessage) value, buffer, indentDepth + 2);
        buffer.append('\n');
        appendIndent(indentDepth, buffer);
        buffer.append('}');
      } else if (value instanceof Map.Entry) {
        // A map entry prints as a nested block holding key and value fields at two more spaces of
        // indent.
        int messageIndentDepth = indentDepth + 2;
        buffer.append(" {");
        Map.Entry<?, ?> entryMessage = (Map.Entry<?, ?>) value;
        appendField(buffer, messageIndentDepth, "key", entryMessage.getKey());
        appendField(buffer, messageIndentDepth, "value", entryMessage.getValue());
        buffer.append('\n');
        appendIndent(indentDepth, buffer);
        buffer.append('}');
      } else {
        // Remaining values such as numbers, booleans and enums are written with their toString
        // form.
        buffer.append(": ").append(value);
      }
    }
  }

  /** Appends an appropriate indentation of spaces. */
  public static void appendIndent(int depth, StringBuilder buffer) {
    while (depth > 0) {
      // Writes at most 80 spaces per pass; e.g. depth 170 writes 80, 80, then 10.
      final int spaceCount = Math.min(INDENT.length, depth);
      buffer.append(INDENT, 0, spaceCount);
      depth -= spaceCount;
    }
  }

  public static void appendMessageFields(ProtoMessage message, StringBuilder buffer, int indentDepth) {
    Set<String> setters = new HashSet<>();
    Map<String, Method> hazzers = new HashMap<>();
    TreeMap<String, Method> getters = new TreeMap<>();
    Method[] methods = message.getClass().getDeclaredMethods();
    for (Method method : methods) {
      // Setters are kept whatever their visibility or parameters, since they only mark which
      // getters are singular fields; has and get methods must be public with no parameters.
      if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
        if (method.getName().startsWith("set")) {
          setters.add(method.getName());
        } else if (Modifier.isPublic(method.getModifiers()) 
            && method.getParameterTypes().length == 0) {
          if (method.getName().startsWith("has")) {
            hazzers.put(method.getName(), method);
          } else if (method.getName().startsWith("get")) {
            getters.put(method.getName(), method);
          }
        }
      }
    }
    for (Map.Entry<String, Method> entry : getters.entrySet()) {
      String nameFromGetter = entry.getKey().substring(3);
      Method getter = null;
      // A getFooList returning List is a repeated field printed as Foo; names ending OrBuilderList
      // and a bare getList are excluded.
      if (nameFromGetter.endsWith("List")
          && !nameFromGetter.endsWith("OrBuilderList")
          && !nameFromGetter.equals("List")) {
        getter = entry.getValue();
        if (getter != null && getter.getReturnType().equals(List.class)) {
          String name = nameFromGetter.substring(0, nameFromGetter.length() - "List".length());
          Object value = ProtoMessage.invokeGetter(getter, message);
          appendField(buffer, indentDepth, name, value);
          continue;
        }
      }
      // A public, non-deprecated getFooMap returning Map is a map field printed as Foo.
      if (nameFromGetter.endsWith("Map") && !nameFromGetter.equals("Map")) {
        getter = entry.getValue();
        if (getter != null
            && getter.getReturnType().equals(Map.class)
            && !getter.isAnnotationPresent(Deprecated.class)
            && Modifier.isPublic(getter.getModifiers())) {
          String name = nameFromGetter.substring(0, nameFromGetter.length() - "Map".length());
          Object value = ProtoMessage.invokeGetter(getter, message);
          appendField(buffer, indentDepth, name, value);
          continue;
        }
      }
      // Other getters count as singular fields only when a matching setter exists.
      if (setters.contains("set" + nameFromGetter)) {
        // getFooBytes is skipped when getFoo also exists, so a string field prints once and not
        // also as its bytes.
        if (nameFromGetter.endsWith("Bytes")
            && getters.containsKey("get" + nameFromGetter.substring(0,
                nameFromGetter.length() - "Bytes".length()))) {
          continue;
        }
        getter = entry.getValue();
        Method hazzer = hazzers.get("has" + nameFromGetter);
        if (getter != null) {
          Object value = ProtoMessage.invokeGetter(getter, message);
          // With a has method its result decides; without one, default-looking values are left
          // out.
          boolean shouldPrint = (hazzer == null)
              ? shouldPrintSingularFieldWithoutHazzer(value)
              : (Boolean) ProtoMessage.invokeGetter(hazzer, message);
          if (shouldPrint) {
            appendField(buffer, indentDepth, nameFromGetter, value);
          }
        }
      }
    }
    UnknownFieldSet unknownFields = message.unknownFields;
    if (unknownFields != null) {
      // Tags and values are parallel arrays read up to count; e.g. tag 26 prints as field 3.
      for (int i = 0; i < unknownFields.count; i++) {
        // field number is the tag without its three wire-type bits
        appendField(buffer, indentDepth, String.valueOf(unknownFields.tags[i] >>> 3),
            unknownFields.values[i]);
      }
    }
  }

  /**
   * Treats false, zero, an empty string, empty bytes and enum ordinal 0 as unset, and prints
   * anything else.
   */
  private static boolean shouldPrintSingularFieldWithoutHazzer(Object value) {
    if (value instanceof Boolean) {
      return (Boolean) value;
    } else if (value instanceof Integer) {
      return (Integer) value != 0;
    } else if (value instanceof Float) {
      // Raw bits are compared, so -0.0 and NaN still print and only +0.0 is left out.
      return Float.floatToRawIntBits((Float) value) != 0;
    } else if (value instanceof Double) {
      return Double.doubleToRawLongBits((Double) value) != 0;
    } else if (value instanceof String) {
      return !((String) value).equals("");
    } else if (value instanceof ByteString2) {
      return !((ByteString2) value).equals(ByteString2.EMPTY);
    } else if (value instanceof ProtoMessage) {
      // Compared by identity, so a message prints unless it is the very instance dynamicMethod(6)
      // returns.
      return value != (ProtoMessage) ((ProtoMessage) value).dynamicMethod(6);
    } else if (value instanceof Enum) {
      return ((Enum<?>) value).ordinal() != 0;
    } else {
      return true;
    }
  }
}
