// Stand-in for Brigadier's CommandSyntaxException: a command error with its message and where in the input it happened.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    public static BuiltInExceptionProvider BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        // Passes false for writableStackTrace, so no stack trace is ever filled in, whereas
        // Brigadier passes ENABLE_COMMAND_STACK_TRACES, which is true by default.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // The same fixed false as the other constructor.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override public String getMessage() {
        String text = message.getString();
        String context = getContext();
        return context == null ? text : text + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() { return message; }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        StringBuilder b = new StringBuilder();
        int at = Math.min(input.length(), cursor);
        if (at > CONTEXT_AMOUNT) b.append("...");
        b.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        b.append("<--[HERE]");
        return b.toString();
    }

    public CommandExceptionType getType() { return type; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
