/*
 * Empty abstract holder that declares no members and cannot be instantiated directly.
 */
package ru.dordaria.kuix.datamodel;

public abstract class KuixFrameworkConstants
{
}
