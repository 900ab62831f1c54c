// Stand-in for the outside DTO of a request's client context; DbConnectTSDB reads none of its fields.
package com.cavisson.tsdb.dto.data;

public class Cctx {
}
