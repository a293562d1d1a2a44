// Stand-in for Brigadier's BuiltInExceptionProvider: the standard parse and dispatch errors.
package com.mojang.brigadier.exceptions;

/**
 * This stub declares only these errors; Brigadier's provider also has too-low and too-high errors
 * for floats and longs, and reader errors for reading them.
 */
public interface BuiltInExceptionProvider {
    Dynamic2CommandExceptionType doubleTooLow();
    Dynamic2CommandExceptionType doubleTooHigh();
    Dynamic2CommandExceptionType integerTooLow();
    Dynamic2CommandExceptionType integerTooHigh();
    DynamicCommandExceptionType literalIncorrect();
    SimpleCommandExceptionType readerExpectedStartOfQuote();
    SimpleCommandExceptionType readerExpectedEndOfQuote();
    DynamicCommandExceptionType readerInvalidEscape();
    DynamicCommandExceptionType readerInvalidBool();
    DynamicCommandExceptionType readerInvalidInt();
    SimpleCommandExceptionType readerExpectedInt();
    DynamicCommandExceptionType readerInvalidDouble();
    SimpleCommandExceptionType readerExpectedDouble();
    SimpleCommandExceptionType readerExpectedBool();
    DynamicCommandExceptionType readerExpectedSymbol();
    SimpleCommandExceptionType dispatcherUnknownCommand();
    SimpleCommandExceptionType dispatcherUnknownArgument();
    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();
    DynamicCommandExceptionType dispatcherParseException();
}
