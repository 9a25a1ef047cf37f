package ru.dordaria.megaconverter;

/**
 * Thrown by {@link FB2XmlParser} when the parsing has been canceled.
 */
public class FB2XmlParserCanceledException extends Exception{
    
}
