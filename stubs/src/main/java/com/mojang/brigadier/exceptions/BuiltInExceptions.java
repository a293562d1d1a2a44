// Stand-in for Brigadier's BuiltInExceptions: the standard error messages.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public class BuiltInExceptions implements BuiltInExceptionProvider {
    private static Dynamic2CommandExceptionType tooLow(String kind) {
        return new Dynamic2CommandExceptionType((found, min) -> new LiteralMessage(kind + " must not be less than " + min + ", found " + found));
    }
    private static Dynamic2CommandExceptionType tooHigh(String kind) {
        return new Dynamic2CommandExceptionType((found, max) -> new LiteralMessage(kind + " must not be more than " + max + ", found " + found));
    }
    private static SimpleCommandExceptionType simple(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }
    private static DynamicCommandExceptionType dynamic(String prefix) {
        return new DynamicCommandExceptionType(v -> new LiteralMessage(prefix + v));
    }

    private static final Dynamic2CommandExceptionType DOUBLE_TOO_LOW = tooLow("Double");
    private static final Dynamic2CommandExceptionType DOUBLE_TOO_HIGH = tooHigh("Double");
    private static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = tooLow("Integer");
    private static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = tooHigh("Integer");
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = dynamic("Expected literal ");
    private static final SimpleCommandExceptionType EXPECTED_START_OF_QUOTE = simple("Expected quote to start a string");
    private static final SimpleCommandExceptionType EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    /**
     * This stub appends the bad character after a colon at the end, whereas Brigadier's message
     * places it in single quotes in the middle of the sentence.
     */
    private static final DynamicCommandExceptionType INVALID_ESCAPE = dynamic("Invalid escape sequence in quoted string: ");
    /**
     * Here the found value is appended bare, while Brigadier wraps it in single quotes; the
     * invalid integer, invalid double and expected symbol messages below differ from Brigadier in
     * the same way.
     */
    private static final DynamicCommandExceptionType INVALID_BOOL = dynamic("Invalid bool, expected true or false but found ");
    private static final DynamicCommandExceptionType INVALID_INT = dynamic("Invalid integer ");
    private static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
    private static final DynamicCommandExceptionType INVALID_DOUBLE = dynamic("Invalid double ");
    private static final SimpleCommandExceptionType EXPECTED_DOUBLE = simple("Expected double");
    private static final SimpleCommandExceptionType EXPECTED_BOOL = simple("Expected bool");
    private static final DynamicCommandExceptionType EXPECTED_SYMBOL = dynamic("Expected ");
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown command");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = simple("Expected whitespace to end one argument, but found trailing data");
    private static final DynamicCommandExceptionType PARSE_EXCEPTION = dynamic("Could not parse command: ");

    @Override public Dynamic2CommandExceptionType doubleTooLow() { return DOUBLE_TOO_LOW; }
    @Override public Dynamic2CommandExceptionType doubleTooHigh() { return DOUBLE_TOO_HIGH; }
    @Override public Dynamic2CommandExceptionType integerTooLow() { return INTEGER_TOO_LOW; }
    @Override public Dynamic2CommandExceptionType integerTooHigh() { return INTEGER_TOO_HIGH; }
    @Override public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
    @Override public SimpleCommandExceptionType readerExpectedStartOfQuote() { return EXPECTED_START_OF_QUOTE; }
    @Override public SimpleCommandExceptionType readerExpectedEndOfQuote() { return EXPECTED_END_OF_QUOTE; }
    @Override public DynamicCommandExceptionType readerInvalidEscape() { return INVALID_ESCAPE; }
    @Override public DynamicCommandExceptionType readerInvalidBool() { return INVALID_BOOL; }
    @Override public DynamicCommandExceptionType readerInvalidInt() { return INVALID_INT; }
    @Override public SimpleCommandExceptionType readerExpectedInt() { return EXPECTED_INT; }
    @Override public DynamicCommandExceptionType readerInvalidDouble() { return INVALID_DOUBLE; }
    @Override public SimpleCommandExceptionType readerExpectedDouble() { return EXPECTED_DOUBLE; }
    @Override public SimpleCommandExceptionType readerExpectedBool() { return EXPECTED_BOOL; }
    @Override public DynamicCommandExceptionType readerExpectedSymbol() { return EXPECTED_SYMBOL; }
    @Override public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
    @Override public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
    @Override public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return EXPECTED_SEPARATOR; }
    @Override public DynamicCommandExceptionType dispatcherParseException() { return PARSE_EXCEPTION; }
}
