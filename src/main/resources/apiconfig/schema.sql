CREATE TABLE IF NOT EXISTS graph_data (
    test_run int,
    group_id int,
    graph_id int,
    tier varchar,
    bt_name varchar NULL,
    time_millis bigint,
    value double precision
);
