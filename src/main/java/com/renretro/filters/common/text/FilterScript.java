/*
 * Turns script text into an ordered list of show/hide rules, and answers for a type or a member
 * whether it is shown. parse checks each line and collects per-line errors into a ParsingTrace. It
 * still returns a script holding the valid rules, and compares them with a previous script's rules
 * to set the trace's bindings flag. Type rules and member rules share one list, but each includes
 * method walks only the rules of its own kind, and the last matching rule wins.
 */
package com.renretro.filters.common.text;

import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.Flags;

/**
 * A parsed filter script: which types and members a diagram shows.
 * <p>
 * A script is a list of lines. Blank lines and text after {@code #} are ignored. Every other line is a rule
 * {@code show|hide SELECTOR [PATTERN]}:
 * <ul>
 * <li>type selectors: {@code types}, {@code classes}, {@code interfaces}, {@code enums}, {@code binary} (library
 * types), {@code nested}; the pattern is matched against the type;</li>
 * <li>member selectors: {@code members}, {@code fields}, {@code methods}, {@code constructors}, {@code public},
 * {@code protected}, {@code package}, {@code private}, {@code static}; the pattern is matched against the member's
 * declaring type.</li>
 * </ul>
 * A pattern is a type name with {@code *} (any text) and {@code ?} (one character) wildcards; with a dot it is
 * matched against the qualified name, without one against the simple name. Without a pattern a rule applies to every
 * type. The last rule that matches an element decides; an element no rule matches is shown. Example:
 * 
 * <pre>
 * hide binary             # no library types
 * hide fields com.acme.*  # no fields in com.acme and below
 * hide private
 * show methods Main
 * </pre>
 */
public class FilterScript implements IModelTypeFilter {

	/** selectors of types */
	private static final List<String> TYPE_SELECTORS = List.of("types", "classes", "interfaces", "enums", "binary",
			"nested");

	/** selectors of members */
	private static final List<String> MEMBER_SELECTORS = List.of("members", "fields", "methods", "constructors",
			"public", "protected", "package", "private", "static");

	/**
	 * The allowed pattern characters are letters, digits, underscore, dollar, dot and the two
	 * wildcards; parse reports any other character as an error.
	 */
	private static final Pattern PATTERN_TEXT = Pattern.compile("[\\p{L}\\p{N}_$.*?]+");

	/**
	 * One show/hide rule.
	 */
	private static final class Rule {

		final boolean show;

		final String selector;

		final String pattern;

		final Pattern regex;

		Rule(boolean show, String selector, String pattern) {
			this.show = show;
			this.selector = selector;
			this.pattern = pattern;
			// Dots and dollars are escaped before the wildcards are replaced, so the dot inserted
			// for "*" stays a regex wildcard. Example: "com.acme.*" becomes com\.acme\..* and
			// matches com.acme.Foo and com.acme.sub.Bar, but not com.acmeX.Foo.
			this.regex = pattern == null ? null
					: Pattern.compile(pattern.replace(".", "\\.").replace("$", "\\$").replace("*", ".*")
							.replace("?", "."));
		}

		boolean matchesType(IModelType type) {
			if (regex == null) {
				return true;
			}
			// Example: "Main" is compared with the simple name only and so matches Main in any
			// package, while "com.acme.Main" is compared with the qualified name.
			String name = pattern.indexOf('.') < 0 ? type.getElementName() : type.getFullyQualifiedName();
			return regex.matcher(name).matches();
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Rule)) {
				return false;
			}
			Rule r = (Rule) o;
			// Equality ignores the compiled regex, since it follows from the pattern; parse relies
			// on this equality to compare rule lists.
			return r.show == show && r.selector.equals(selector)
					&& (pattern == null ? r.pattern == null : pattern.equals(r.pattern));
		}

		@Override
		public int hashCode() {
			return selector.hashCode() * 31 + (pattern == null ? 0 : pattern.hashCode()) + (show ? 1 : 0);
		}
	}

	private final String text;

	private final String name;

	private final List<Rule> rules;

	private final ParsingTrace trace;

	private FilterScript(String name, String text, List<Rule> rules, ParsingTrace trace) {
		this.name = name;
		this.text = text;
		this.rules = rules;
		this.trace = trace;
	}

	/**
	 * Parses a script.
	 * 
	 * @param text
	 *            the script; null is the empty script, which shows everything.
	 * @param previous
	 *            the script in force so far, or null for none; the trace tells whether the rules changed.
	 * @return the parsed script; when its trace has errors it must not be applied.
	 */
	public static FilterScript parse(String text, FilterScript previous) {
		return parse("", text, previous);
	}

	/**
	 * Parses a script under a name (e.g. that of a display style).
	 */
	public static FilterScript parse(String name, String text, FilterScript previous) {
		ParsingTrace trace = new ParsingTrace();
		List<Rule> rules = new ArrayList<Rule>();
		// Any line-break style splits lines, so the reported line numbers i + 1 match what an
		// editor shows.
		String[] lines = (text == null ? "" : text).split("\r\n|\r|\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// Everything from the first # on is dropped before trimming, so a line holding only a
			// comment is skipped like a blank one.
			int comment = line.indexOf('#');
			if (comment >= 0) {
				line = line.substring(0, comment);
			}
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			String[] words = line.split("\\s+");
			// Command and selector are case-insensitive; the pattern keeps its case because names
			// are matched exactly.
			String command = words[0].toLowerCase(Locale.ROOT);
			if (!command.equals("show") && !command.equals("hide")) {
				trace.addError(i + 1, "expected 'show' or 'hide' but found '" + words[0] + "'");
				continue;
			}
			if (words.length < 2) {
				trace.addError(i + 1, "'" + words[0] + "' needs what to " + command + ", one of " + TYPE_SELECTORS
						+ " or " + MEMBER_SELECTORS);
				continue;
			}
			String selector = words[1].toLowerCase(Locale.ROOT);
			if (!TYPE_SELECTORS.contains(selector) && !MEMBER_SELECTORS.contains(selector)) {
				trace.addError(i + 1, "unknown selector '" + words[1] + "', expected one of " + TYPE_SELECTORS
						+ " or " + MEMBER_SELECTORS);
				continue;
			}
			// Example: "hide fields com.acme.* extra" splits into four words and is rejected with
			// "extra" named in the message.
			if (words.length > 3) {
				trace.addError(i + 1, "unexpected '" + words[3] + "' after the type pattern");
				continue;
			}
			String pattern = words.length == 3 ? words[2] : null;
			if (pattern != null && !PATTERN_TEXT.matcher(pattern).matches()) {
				trace.addError(i + 1, "'" + pattern + "' is no type name pattern");
				continue;
			}
			// Only a line that passes every check becomes a rule; a bad line is left out, and the
			// script is still returned together with its errors.
			rules.add(new Rule(command.equals("show"), selector, pattern));
		}
		List<Rule> previousRules = previous == null ? Collections.<Rule> emptyList() : previous.rules;
		// List equality depends on order, so the same rules in a different order count as a
		// change, while edits to comments or spacing do not. Example: adding "# note" to a script
		// gives equal rules and a false bindings flag.
		trace.setBindingsChanged(!rules.equals(previousRules));
		return new FilterScript(name, text == null ? "" : text, rules, trace);
	}

	/**
	 * @return the trace of the parsing.
	 */
	public IParsingTrace getTrace() {
		return trace;
	}

	/**
	 * @return the text of the script.
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return true when the script shows everything.
	 */
	public boolean isEmpty() {
		return rules.isEmpty();
	}

	/**
	 * @return true when the script shows the type.
	 */
	public boolean includes(IModelType type) {
		boolean shown = true;
		for (Rule rule : rules) {
			// A type rule with a pattern must match both the type's kind and its name; the "types"
			// selector matches every kind. Example: "hide binary" followed by "show binary
			// java.util.*" hides library types except those in java.util.
			if (TYPE_SELECTORS.contains(rule.selector) && isType(type, rule.selector) && rule.matchesType(type)) {
				shown = rule.show;
			}
		}
		return shown;
	}

	/**
	 * @return true when the script shows the member; for a type, the same as {@link #includes(IModelType)}.
	 */
	public boolean includes(IModelMember member) {
		if (member instanceof IModelType) {
			return includes((IModelType) member);
		}
		// When a member has no declaring type, a member rule's pattern is not tested, so the rule
		// applies as if it had no pattern.
		IModelType declaring = member.getDeclaringType();
		boolean shown = true;
		for (Rule rule : rules) {
			if (MEMBER_SELECTORS.contains(rule.selector) && isMember(member, declaring, rule.selector)
					&& (declaring == null || rule.matchesType(declaring))) {
				shown = rule.show;
			}
		}
		return shown;
	}

	public boolean includes(IModelType type, List<IModelTypeFilter> visited) {
		// visited is ignored because a script contains no other filters.
		return includes(type);
	}

	public String getName() {
		return name;
	}

	private static boolean isType(IModelType type, String selector) {
		int flags = type.getFlags();
		switch (selector) {
		case "classes":
			return !type.isInterface() && !Flags.isEnum(flags);
		case "interfaces":
			return type.isInterface();
		case "enums":
			return Flags.isEnum(flags);
		case "binary":
			return type.isBinary();
		case "nested":
			return !type.isTopLevel();
		default:
			return true;
		}
	}

	private static boolean isMember(IModelMember member, IModelType declaring, String selector) {
		int flags = member.getFlags();
		boolean inInterface = declaring != null && declaring.isInterface();
		// Members of interfaces count as public unless declared private, whatever their own flags
		// say.
		boolean isPublic = Flags.isPublic(flags) || inInterface && !Flags.isPrivate(flags);
		switch (selector) {
		case "fields":
			return member instanceof IModelField;
		case "methods":
			return member instanceof IModelMethod && !((IModelMethod) member).isConstructor();
		case "constructors":
			return member instanceof IModelMethod && ((IModelMethod) member).isConstructor();
		case "public":
			return isPublic;
		case "protected":
			return Flags.isProtected(flags);
		case "private":
			return Flags.isPrivate(flags);
		case "package":
			// Package access is what remains after public (including interface members), protected
			// and private.
			return !isPublic && !Flags.isProtected(flags) && !Flags.isPrivate(flags);
		case "static":
			return Flags.isStatic(flags);
		default:
			return true;
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
