package socket.com.vzan.socket.bean;

import d.a.a.a.b.a_2;

import java.io.Serializable;

/**
 * Adds only Serializable to its parent and declares no members of its own.
 */
public abstract class Entity extends a_2 implements Serializable{
}
