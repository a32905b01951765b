// Stand-in for the Facebook SDK (com.facebook): the response handed with a Graph API reply (nothing read).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
