// Stand-in for Brigadier (not the real library): marks a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
