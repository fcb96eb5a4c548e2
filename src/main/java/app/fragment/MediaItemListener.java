package app.fragment;

/**
 * What a cell of the video grid reports to: the adapter passes it to every cell it creates.
 */
interface MediaItemListener {
}
