package ru.dordaria.kuix.frames;

import ru.dordaria.webcatalog.GenresListDataProvider;

/**
 * Поджанры одного жанра (экран webcatalog_subgenres.xml): выбор поджанра загружает его авторов и
 * открывает WebcatalogFrameAuthors с этим списком для возврата; "return" ведет к жанрам и поиску.
 * Поведение общее с WebcatalogFrameGenresAndSearch (список не верхнего уровня).
 */
public class WebcatalogFrameSubgenres extends WebcatalogFrameGenresAndSearch {

	public WebcatalogFrameSubgenres(GenresListDataProvider genresProvider) {
		super(genresProvider);
	}

}
