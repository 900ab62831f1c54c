// Stand-in for the outside DTO of a request's "subject"; DbConnectTSDB reads none of its fields.
package com.cavisson.tsdb.dto.common;

public class SubjectContext {
}
