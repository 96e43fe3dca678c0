package com.garnofen.ecj.model;

/**
 * Head of a server reply.
 */
public class Head extends HeadEntity {
}
