/*
 * Fills a template string by replacing each #{...} placeholder with a value looked up on a context
 * object. Setting the text runs parse, which turns each placeholder into a tree of Statement nodes
 * and stores it in statementMap under the placeholder's full text. eval then walks each tree
 * against the bound or given context and does a plain string replace for each key. A dotted path
 * such as a.b.c is resolved one step at a time through ExpressionContext, DynamicObject, Map,
 * Bundle, public methods, getters and public fields. Calls written as name(args) go through
 * reflection, and a '.' after a call's ')' chains a further Statement onto its result.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.app.DynamicObject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.toddfast.util.convert.TypeConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Expression {

    /**
     * Compile-time switch for log; while it is true, every parse, resolve and invoke step prints
     * to standard output.
     */
    public static final boolean DEBUG = true;
    /**
     * Shared instance with empty text, so parse finds no placeholder and eval returns the empty
     * string; all its users see any change made to it.
     */
    public static final Expression Empty = new Expression();
    /**
     * Maps the full placeholder text, for example "#{a.b}", to its root Statement; identical
     * placeholders share one entry, and one replace covers all their occurrences.
     */
    private Map<String, Statement> statementMap = new HashMap<String, Statement>();
    private String expression;
    /**
     * Set by bind and read by the no-argument eval.
     */
    private Object context;
    /**
     * Rebuilt on each eval; resolve adds a note when a path step yields null, and eval logs them
     * all at the end.
     */
    private ArrayList<String> warnings;
    /**
     * When non-null, this map is the only source for $names; see global.
     */
    Map<String, Object> globals;
    /**
     * When true, eval rethrows a failure wrapped in RuntimeException instead of returning an empty
     * string.
     */
    private boolean throwErrors;


    /**
     * Lets Jackson build an instance from a plain JSON string.
     */
    @JsonCreator
    public Expression(String exp) {
        setExpression(exp);
    }

    public Expression() {
        this("");
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        // Null becomes empty text, so parse and eval never see null; the statements are rebuilt at
        // once.
        this.expression = expression == null ? "" : expression;
        parse();
    }

    /**
     * Returns this, so calls can be chained as in new Expression(text).bind(ctx).eval().
     */
    public Expression bind(Object context) {
        this.context = context;
        return this;
    }

    public String eval() {
        return eval(this.context);
    }

    /**
     * One parsed segment. accessor holds the dotted names in order, and when isMethod is set the
     * last name is the method to call on the object the earlier names lead to. Arguments are child
     * Statements whose parent points back, and nextStatement holds what follows '.' after a call's
     * ')'; it is evaluated against that call's result.
     */
    public static class Statement {


        public boolean isMethod = false;
        public boolean isArg = false;
        public ArrayList<String> accessor = new ArrayList<String>();
        public String exp = "";
        public ArrayList<Statement> args;
        public Statement parent;
        private Statement nextStatement;
        private boolean isLink;

        public Statement() {
        }

        public Statement(ArrayList<String> accessor) {
            this.accessor = accessor;
        }

        /**
         * Creates an argument child linked to this call; the parser moves into it, so the names
         * read next land in the argument.
         */
        public Statement addArg() {
            Statement arg = new Statement();
            arg.parent = this;
            arg.isArg = true;
            addArg(arg);
            return arg;
        }

        public Statement addArg(Statement arg) {
            if (args == null) args = new ArrayList<Statement>();
            args.add(arg);
            return this;
        }

        public void add(String part) {
            accessor.add(part);
        }

        public String toString() {
            return exp;
        }

        /**
         * Starts the chain after a call; parent points back so the parser can climb to the root at
         * '}'.
         */
        public Statement link() {
            Statement link = new Statement();
            this.nextStatement = link;
            link.isLink = true;
            link.parent = this;
            return link;
        }
    }


    /**
     * Scans the text once, character by character, keeping one current Statement. Characters
     * outside #{...} are skipped, so literal text never reaches a statement. For example, "Total
     * #{order.count}" stores the key "#{order.count}" with a statement whose accessor is [order,
     * count]. An error is printed and keeps whatever statements were stored before it.
     */
    public void parse() {
        try {
            // Cleared first so a new text does not keep the placeholders of the old one.
            statementMap.clear();
            boolean inExp;
            String name;
            if (expression.contains("#{")) {

                inExp = false;
                name = "";

                Statement statement = new Statement();
                // Collects the exact placeholder text, prefix included, to serve as the replace
                // key.
                String exp = "#{";
                for (int i = 0; i < expression.length(); i++) {
                    Character c = expression.charAt(i);
                    if (!inExp) {
                        // An opening needs '#' right before '{'; a lone '{' stays literal.
                        if (c == '{' && i > 0 && expression.charAt(i - 1) == '#') {
                            inExp = true;

                        } else {
                            inExp = false;
                        }
                    } else {
                        exp += c;
                        statement.exp += c;


                        // Any '}' ends the placeholder, so a placeholder cannot contain '}'.
                        if (c == '}') {
                            inExp = false;
                            statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
                            if (StringUtils.isNotEmpty(name)) {
                                statement.add(name);
                            }
                            name = "";

                            while (statement.parent != null) statement = statement.parent;
                            statementMap.put(exp, statement);
                            statement = new Statement();
                            exp = "#{";
                        } else if (c == '(') {
                            // The name read before '(' becomes the method name, the last accessor.
                            statement.isMethod = true;
                            statement.add(name);
                            name = "";

                            // An empty list "()" creates no argument, so args stays null and
                            // invoke calls the no-argument method.
                            if (i + 1 < expression.length() && ')' != expression.charAt(i + 1)) {
                                statement = statement.addArg();
                            }

                        } else if (c == ')') {
                            if (StringUtils.isNotEmpty(name)) {
                                statement.add(name);
                                name = "";
                            }
                            // A ')' right after '(' closes the method's own empty list. Any other
                            // ')' ends the current argument, a call in it included, and returns to
                            // the call that takes it.
                            if (statement.isMethod && expression.charAt(i - 1) == '(') {
                            } else if (statement.isArg) {
                                statement.parent.exp = statement.exp + ")";
                                statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
                                statement = statement.parent;

                            }

                        } else if (c == ',') {
                            if (StringUtils.isNotEmpty(name)) {
                                statement.add(name);
                                name = "";
                            }
                            // A comma outside an argument list is only logged and otherwise
                            // ignored.
                            if (statement.isArg) {
                                statement.parent.exp += statement.exp;
                                statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
                                // Moves on to a new sibling argument of the same call.
                                statement = statement.parent.addArg();

                            } else {

                                log("PARSE WARN: statement should be an argument: %s \n\texpression:%s\n", statement, expression);
                            }

                        } else if (c == '.') {
                            // A '.' right after ')' makes the call's result the base for the names
                            // that follow, as in a.b(c).d, where d is read from what b returned.
                            if (i > 0 && expression.charAt(i - 1) == ')') {
                                statement = statement.link();
                            }

                            if (StringUtils.isNotEmpty(name)) {
                                statement.add(name);
                                name = "";
                            }
                        } else {
                            // Any other character, spaces included, extends the current name.
                            name += c;
                        }
                    }
                }
            } else {
                log("constant exp: %s\n", expression);
            }

            for (Statement s : statementMap.values()) log("PARSE: STATEMENT %s", s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies each stored statement to the text in turn; a statement whose value is null leaves
     * its placeholder in place. For example, with a Map context holding order mapped to a Map
     * holding count 3, "Total #{order.count}" becomes "Total 3". A name found nowhere resolves to
     * itself, so "#{foo}" can come out as "foo".
     */
    public String eval(Object context) {
        String expression = this.expression;
        try {
            // No placeholder was parsed, so the text is returned as it is.
            if (statementMap.size() == 0) {
                return this.expression;
            } else {
                expression = this.expression;
                String value = this.expression;
                warnings = new ArrayList<String>();
                for (Map.Entry<String, Statement> statement : statementMap.entrySet()) {

                    Object c = evalStatement(statement.getValue(), context);
                    if (c != null) {
                        String prevResult = expression;
                        // String.replace swaps every occurrence of the key text; keys are applied
                        // in HashMap order.
                        expression = expression.replace(statement.getKey(), c.toString());
                        if (prevResult.equals(expression)) {
                            log("statment not replaced %s in %s", statement.getKey(), expression);
                        }
                    }
                }
                if (warnings.size() > 0) {
                    log("WARN: " + StringUtils.join(warnings));
                }
            }
        } catch (Exception e) {
            // Otherwise a failure in any statement makes the whole result empty, dropping
            // replacements already made.
            if (throwErrors) throw new RuntimeException(e);
            e.printStackTrace();
            expression = "";
        }

        return expression;
    }

    /**
     * For a call, the names before the method name are resolved from context to find the target,
     * and the arguments are evaluated against the same context, not against the target. A linked
     * statement is then evaluated with this result as its context.
     */
    private Object evalStatement(Statement statement, Object context) throws Exception {
        Object c = context;
        Object result = null;
        if (statement.isMethod) {
            c = resolve(statement, c, statement.accessor.size() - 1);
            result = invoke(context, c, statement.accessor.get(statement.accessor.size() - 1), statement.args);
        } else {
            result = resolve(statement, c);
        }
        if (statement.nextStatement != null) {
            log("processing next: " + statement.nextStatement);
            result = evalStatement(statement.nextStatement, result);
        }
        return result;
    }

    /**
     * With arguments, it first looks for a public method whose parameter classes exactly equal the
     * runtime classes of the values. A method taking int or an interface therefore misses that
     * lookup and is reached by the scan below. The scan takes public methods with the same name
     * and parameter count, converts each non-null value that does not fit through TypeConverter,
     * and returns the first call that succeeds. Converted values stay converted for later
     * candidates, and null comes back when no candidate succeeds.
     */
    private Object invoke(Object context, Object obj, String name, ArrayList<Statement> args) throws Exception {

        log("invoke: %s on %s class:%s args: %s (%s)\n\n", name, obj, obj == null ? "" : obj.getClass().getName(), args == null ? 0 : args.size(), args == null ? "" : StringUtils.join(args));

        if (args != null && args.size() != 0) {

            ArrayList<Object> vals = new ArrayList<Object>();
            ArrayList<Class> classes = new ArrayList<Class>();
            for (Statement arg : args) {
                Object v = evalStatement(arg, context);
                vals.add(v);
                // A null argument has no class of its own; Object stands in for it.
                classes.add(v == null ? Object.class : v.getClass());
                log("arg: %s val: %s class:%s\n\n", arg, v, v == null ? "" : v.getClass().getName());
            }
            if (obj instanceof ExpressionContext) {
                // An ExpressionContext handles its own calls by name, with no reflection.
                return ((ExpressionContext) obj).invoke(name, vals.toArray());
            } else {
                try {


                    return obj.getClass().getMethod(name, classes.toArray(new Class[0])).invoke(obj, vals.toArray());
                } catch (NoSuchMethodException e) {
                    for (Method m : obj.getClass().getMethods()) {
                        try {

                            if (m.getName().equals(name) && m.getParameterTypes().length == vals.size()) {
                                for(int i = 0; i< vals.size(); i++){
                                    if(vals.get(i) != null && !m.getParameterTypes()[i].isAssignableFrom(vals.get(i).getClass())){
                                        Class<?> toClass =m.getParameterTypes()[i];
                                        Class<?>  fromClass = vals.get(i).getClass();
                                        Object convertedValue = TypeConverter.convert(toClass, vals.get(i));
                                        App.log().debug(this, "converting type: %s to %s (%s->%s)", fromClass, toClass, vals.get(i),convertedValue);
                                        vals.set(i, convertedValue);
                                    }
                                }
                                return m.invoke(obj, vals.toArray());
                            }

                        }
                        catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } else {

            // With no arguments only a public no-argument method fits; a missing one throws, and
            // eval turns that into an empty result.
            return obj.getClass().getMethod(name).invoke(obj);
        }


        return null;
    }

    protected Object resolve(Statement statement, Object c) {
        return resolve(statement, c, statement.accessor.size());
    }

    /**
     * Walks the first len names, looking each one up on the previous result. At the first null it
     * records a warning and returns null without trying later names. For example, accessor [a, b,
     * c] with len 2 returns the value of a.b.
     */
    protected Object resolve(Statement statement, Object c, int len) {
        for (int i = 0; i < len; i++) {
            c = resolve(statement.accessor.get(i), c);
            if (c == null) {
                warnings.add("#failed to bind expression: " + statement + " " + statement.accessor.get(i) + " result was null");
                break;
            }
        }
        return c;
    }


    /**
     * Lookup order: a $name goes to global only. Otherwise it tries ExpressionContext, then a
     * DynamicObject property or method, a Map key, a Bundle key, a public no-argument method named
     * name, a get-prefixed getter, and finally a public field. When nothing matches or a step
     * throws, the name itself is returned. A null ctx throws at getClass and so also yields the
     * name.
     */
    public Object resolve(String name, Object ctx) {
        try {
            if (name.startsWith("$")) {
                /*
                global namespace
                 */
                log("resolve: global %s", name);
                // Removes every '$' in the name, not just the first.
                name = name.replace("$", "");
                return global(name);
            } else if (ctx instanceof ExpressionContext) {
                log("RESOLVE: ExpressionContext Prop %s -v: %s -ctx:%s %s", name, ((ExpressionContext) ctx).get(name), ctx, ctx.getClass().getName());
                return ((ExpressionContext) ctx).get(name);
            } else if (ctx instanceof DynamicObject) {
                DynamicObject dobj = (DynamicObject) ctx;
                if (dobj.hasProp(name)) {
                    log("RESOLVE: DynamicObject Prop %s -v: %s -ctx:%s %s", name, dobj.prop(name), ctx, ctx.getClass().getName());
                    return dobj.prop(name);
                } else if (dobj.hasMethod(name)) {
                    log("RESOLVE: DynamicObject Prop %s -v: %s -ctx:%s %s", name, dobj.invoke(name), ctx, ctx.getClass().getName());
                    return dobj.invoke(name);
                }
                // A DynamicObject without the name falls through to the Map, Bundle and reflection
                // checks below.
                log("RESOLVE: DynamicObject NOT FOUND %s -ctx:%s %s", name, ctx, ctx.getClass().getName());
            }
            if (ctx instanceof Map) {
                Map map = (Map) ctx;
                if (map.containsKey(name)) {
                    log("RESOLVE: MAP %s -v: %s -ctx:%s %s", name, map.get(name), ctx, ctx.getClass().getName());
                    return map.get(name);
                }
                log("RESOLVE: MAP NOTFOUND %s  -ctx:%s %s", name, ctx, ctx.getClass().getName());
            }
            if (ctx instanceof Bundle) {
                Bundle bundle = (Bundle) ctx;
                if (bundle.containsKey(name)) {
                    log("RESOLVE: BUNDLE %s -v: %s -ctx:%s %s", name, bundle.get(name), ctx, ctx.getClass().getName());
                    return bundle.get(name);
                }
                log("RESOLVE: BUNDLE NOTFOUND %s  -ctx:%s %s", name, ctx, ctx.getClass().getName());
            }
            Method method = null;
            try {
                method = ctx.getClass().getMethod(name);
                log("RESOLVE: Method %s -v: %s -ctx:%s %s", name, method.invoke(ctx), ctx, ctx.getClass().getName());
            } catch (NoSuchMethodException e) {
                try {
                    // Upper-cases only the first letter, so count becomes getCount.
                    String getter = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
                    method = ctx.getClass().getMethod(getter);
                    log("RESOLVE: Getter(%s) %s -v: %s -ctx:%s %s", name, getter, method.invoke(ctx), ctx, ctx.getClass().getName());
                } catch (NoSuchMethodException e1) {
                }
            }

            if (method != null) {
                return method.invoke(ctx);
            }
            try {
                Field f = ctx.getClass().getField(name);
                log("RESOLVE: Field %s -v: %s -ctx:%s %s", name, f.get(ctx), ctx, ctx.getClass().getName());
                return f.get(ctx);
            } catch (NoSuchFieldException e) {
                log("expression %s was not not found in object: %s\n", name, ctx.getClass().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Once addGlobals has been called, only that map answers, so app and config are found only if
     * added there. Otherwise app matches in any letter case, config only in lower case, and any
     * other name gives null.
     */
    public Object global(String name) {
        if (globals != null) {
            return globals.get(name);
        } else {
            if (name.equalsIgnoreCase("app")) return App.instance();
            else if (name.equals("config")) return App.config();
            return null;
        }
    }

    @Override
    public String toString() {
        return expression;
    }


    /**
     * Creates the map on first use; a repeated key replaces its value.
     */
    public void addGlobals(String key, Object inst) {
        if (globals == null) globals = new HashMap<String, Object>();
        globals.put(key, inst);
    }

    /**
     * Lets a context object answer property reads and calls itself; resolve and invoke check for
     * it before any other route.
     */
    public static interface ExpressionContext {
        Object get(String name);

        Object invoke(String name, Object[] objects);
    }


    public void log(String format, Object... objects) {
        if (DEBUG) System.out.printf(format + "\n", objects);
    }

}
